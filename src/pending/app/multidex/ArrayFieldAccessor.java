/*
 * Grows an array held in a reflected field by building a new array and writing it back through
 * set. appendList adds elements after the current ones, and appendCollection puts them in front;
 * both treat a null field value as an empty array. The new array takes the component type of the
 * field's declared type. The field must therefore be declared as an array of a reference type, and
 * every added element must be assignable to that type, or ArrayStoreException follows.
 */
package app.multidex;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

public final class ArrayFieldAccessor extends FieldAccessor {
   public ArrayFieldAccessor(Object target, Field field, Class type) {
      super(target, field, type);
   }

   /**
    * Appends list of elements to the array.
    */
   public final void appendList(List<?> other) {
      Object[] old = (Object[]) get();
      int oldLength = 0;
      if (old != null) {
         oldLength = old.length;
      }
      // With two existing elements and a three-element list the new length is 5: old elements keep
      // indices 0–1 and the list fills 2–4.
      Object[] newArray = (Object[]) Array.newInstance(getField().getType().getComponentType(), oldLength + other.size());
      if (old != null) {
         System.arraycopy(old, 0, newArray, 0, old.length);
      }
      int i = oldLength;
      for (Object element : other) {
         newArray[i] = element;
         i++;
      }
      set(newArray);
   }

   // Places the collection's elements before the existing ones.
   public final void appendCollection(Collection<?> other) {
      Object[] old = (Object[]) get();
      int oldLength = 0;
      if (old == null) {
         oldLength = 0;
      } else {
         oldLength = old.length;
      }
      Object[] newArray = (Object[]) Array.newInstance(getField().getType().getComponentType(), oldLength + other.size());
      if (old != null) {
         // Existing elements shift right by other.size(), so old [a, b] with collection [x]
         // becomes [x, a, b].
         System.arraycopy(old, 0, newArray, other.size(), old.length);
      }
      int i = 0;
      for (Object element : other) {
         newArray[i] = element;
         i++;
      }
      set(newArray);
   }
}
