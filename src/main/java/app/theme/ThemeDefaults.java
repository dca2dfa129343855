/*
 * Holds one constant, DEFAULT_VALUE, equal to 0, and inherits ThemeHelper's static members.
 */
package app.theme;

public final class ThemeDefaults extends ThemeHelper {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
