package values;

/**
 * A text entered in a value dialog (the password prompt).
 */
public final class StringValue {
    public final String string;

    public StringValue(String string) {
        this.string = string;
    }
}
