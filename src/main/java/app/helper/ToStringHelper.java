/*
 * Builds a debug string of the form SimpleName{field=value, ...}. The constructor fixes the object
 * being described, each addField call appends one preformatted entry, and toString joins the
 * entries in the order they were added.
 */
package app.helper;

import android.text.TextUtils;

import java.util.ArrayList;

public final class ToStringHelper {
    private Object instance;
    private ArrayList fields;

    @Override
    public final String toString() {
        // Entries are separated by ", " only between items, so fields a=1 and b=2 on a Room
        // instance give "Room{a=1, b=2}", and no fields give "Room{}".
        StringBuilder stringBuilder = new StringBuilder(100);
        stringBuilder.append(this.instance.getClass()
                .getSimpleName());
        stringBuilder.append('{');
        ArrayList arrayList = this.fields;
        int i = 0;
        int size = arrayList.size();
        while (i < size) {
            stringBuilder.append((String) arrayList.get(i));
            if (i < size - 1) {
                stringBuilder.append(", ");
            }
            i++;
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    public ToStringHelper(Object instance) {
        if (instance == null) {
            throw new NullPointerException("null reference");
        }
        this.instance = instance;
        this.fields = new ArrayList();
    }

    public final void addField(Object value, String field) {
        // String concatenation turns a null field or a null value into the text null, and a
        // repeated field name is kept as a separate entry.
        String entry = field + "=" + value;
        if (TextUtils.isEmpty(entry)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        this.fields.add(entry);
    }
}
