package errors;

/**
 * Checked: thrown inside the transport loops and caught there.
 */
public final class ResendException extends Exception {
    public ResendException() {
    }
}
