/*
 * Builds toString text in the form "ClassName{v1, v2}". Values are appended to a singly linked
 * list, and arrays are printed with their contents.
 */
package util.functional;

import java.util.Arrays;

public final class ToStringHelpers {
    /**
     * Uses the runtime class's simple name, which is empty for anonymous classes.
     */
    public static ToStringHelper toStringHelper(Object self) {
        return new ToStringHelper(self.getClass().getSimpleName());
    }

    public static final class ToStringHelper {
        private final String className;
        /**
         * head is an empty sentinel that is never printed. Values start at head.next, and tail is
         * the last node so addValue can append without walking the list.
         */
        private final ValueHolder head;
        private ValueHolder tail;

        private static class ValueHolder {
            Object value;
            ValueHolder next;

            public ValueHolder() {
            }
        }

        ToStringHelper(String str) {
            ValueHolder valueHolder = new ValueHolder();
            this.head = valueHolder;
            this.tail = valueHolder;
            this.className = str;
        }

        public final void addValue(Object value) {
            ValueHolder valueHolder = new ValueHolder();
            this.tail.next = valueHolder;
            this.tail = valueHolder;
            valueHolder.value = value;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder(32);
            sb.append(this.className);
            sb.append('{');
            ValueHolder valueHolder = this.head.next;
            // The separator is empty before the first value and ", " after it.
            String str = "";
            while (valueHolder != null) {
                Object obj = valueHolder.value;
                sb.append(str);
                // An array is wrapped in an Object[] for deepToString, and then the outer brackets
                // are cut. int[]{1,2} gives "[[1, 2]]", trimmed to "[1, 2]", so a helper for Foo
                // with values "a" and that array prints "Foo{a, [1, 2]}".
                if (obj == null || !obj.getClass().isArray()) {
                    sb.append(obj);
                } else {
                    String deepToString = Arrays.deepToString(new Object[]{obj});
                    sb.append(deepToString, 1, deepToString.length() - 1);
                }
                valueHolder = valueHolder.next;
                str = ", ";
            }
            sb.append('}');
            return sb.toString();
        }
    }
}
