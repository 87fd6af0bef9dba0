package decoder;

/**
 * Reads a typed number; a comma counts as the decimal point.
 */
public final class FloatDecoder {
    public Float decode(String text) {
        return Float.valueOf(text.trim().replace(',', '.'));
    }
}
