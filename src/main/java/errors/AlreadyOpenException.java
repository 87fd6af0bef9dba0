package errors;

/**
 * Unchecked: ByteChannel methods declare no exceptions, and callers catch it as RuntimeException.
 */
public final class AlreadyOpenException extends RuntimeException {
    public AlreadyOpenException(String message) {
        super(message);
    }
}
