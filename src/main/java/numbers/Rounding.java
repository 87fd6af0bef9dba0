package numbers;

/**
 * Rounding of pixel fractions.
 */
public final class Rounding {
    private Rounding() {
    }

    /**
     * Rounds to the nearest whole number, halves away from zero: 2.5 gives 3, -2.5 gives -3.
     */
    public static float roundHalfAway(float value) {
        return Math.signum(value) * (float) Math.floor(Math.abs(value) + 0.5f);
    }
}
