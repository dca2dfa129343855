package util;

import app.billing.AppUtils;

/** Small string and number helpers shared by the request builders and views. */
public final class StringUtils {

    private StringUtils() {
    }

    /** Returns a new StringBuilder that starts with s. */
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    /** Returns s followed by the string form of o. */
    public static String concat(String s, Object o) {
        return s + o;
    }

    /**
     * Returns (a - b) * t + base. With a = 1, b = fraction, t = 0.25 and base = 0.75 this shrinks
     * a tab from 1.0 to 0.75; with (start, end, t, end) it moves from end to start as t goes 0..1.
     */
    public static float interpolate(float a, float b, float t, float base) {
        return (a - b) * t + base;
    }
}
