package values;

/**
 * One 16-bit value of a setter record.
 */
public final class ShortValue {
    public final short value;

    public ShortValue(short value) {
        this.value = value;
    }
}
