/*
 * Wraps one reflected field on a fixed target object with get and set, turning any reflection or
 * cast failure into a FieldAccessException that names the field and classes.
 */
package app.multidex;

import reflection.FieldAccessException;

import java.lang.reflect.Field;

public class FieldAccessor {
   private final Field field;
   private final Object target;
   private final Class type;

   FieldAccessor(Object target, Field field, Class type) {
      this.target = target;
      this.field = field;
      this.type = type;
   }

   public final Object get() {
      try {
         // type.cast makes a value of the wrong runtime type fail here with ClassCastException,
         // which the catch below wraps.
         return type.cast(field.get(target));
      } catch (Exception e) {
         throw new FieldAccessException(String.format("Failed to get value of field %s of type %s on object of type %s",
               field.getName(), target.getClass().getName(), type.getName()), e);
      }
   }

   protected final Field getField() {
      return field;
   }

   public final void set(Object value) {
      try {
         // The value is not checked against type here; field.set enforces only the field's
         // declared type.
         field.set(target, value);
      } catch (Exception e) {
         throw new FieldAccessException(String.format("Failed to set value of field %s of type %s on object of type %s",
               field.getName(), target.getClass().getName(), type.getName()), e);
      }
   }
}
