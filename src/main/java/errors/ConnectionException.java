package errors;

/**
 * Unchecked: ByteChannel methods declare no exceptions, and callers catch it as RuntimeException.
 */
public final class ConnectionException extends RuntimeException {
    public ConnectionException(String message) {
        super(message);
    }
}
