/*
 * Holds one constant table of thirteen integer attribute ids. The field is final, but callers can
 * still change the array's elements.
 */
package res.attrs;

public final class AttrIds {
    public static final int[] ATTRIBUTES = new int[]{
            16843037,
            2130969600,
            2130969601,
            2130969602,
            2130969603,
            2130969604,
            2130969605,
            2130969606,
            2130969607,
            2130969608,
            2130969609,
            2130969610,
            2130969611
    };
}
