package util;

/**
 * Rounding and clamping for the setter codecs.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /** Nearest whole number, halves away from zero, kept as a float. */
    public static float round(float value) {
        return value < 0 ? -Math.round(-value) : Math.round(value);
    }

    /** value, but never below min. */
    public static float clampMin(float min, float value) {
        return Math.max(min, value);
    }
}
