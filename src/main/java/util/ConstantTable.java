package util;

/**
 * Ordinal tables of render/Lookups: the ordinals 1..n of a numbered constant set.
 */
public final class ConstantTable {
    public static int[] values(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
