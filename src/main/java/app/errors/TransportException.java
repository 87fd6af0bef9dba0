package app.errors;

/**
 * Unchecked: ByteChannel methods declare no exceptions, and callers catch it as RuntimeException.
 */
public final class TransportException extends RuntimeException {
    public TransportException(Throwable cause) {
        super(cause);
    }
}
