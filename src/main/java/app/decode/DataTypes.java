package app.decode;

/**
 * Element types of a parameter or setter description. The high nibble of description byte 1 indexes
 * ELEMENT_SIZES: 0 u8, 1 s8, 2 u16, 3 s16, 4 u32, 5 s32, 6 float.
 */
public final class DataTypes {
    public static final int[] ELEMENT_SIZES = {1, 1, 2, 2, 4, 4, 4};

    private DataTypes() {
    }
}
