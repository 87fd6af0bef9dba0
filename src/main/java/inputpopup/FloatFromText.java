package inputpopup;

/**
 * The text typed into a number popup; null when nothing was entered.
 */
public final class FloatFromText {
    public final String value;

    public FloatFromText(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
