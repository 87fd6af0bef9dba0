package errors;

/**
 * Checked: thrown inside the transport loops and caught there.
 */
public final class BadFrameException extends Exception {
    public BadFrameException() {
    }
}
