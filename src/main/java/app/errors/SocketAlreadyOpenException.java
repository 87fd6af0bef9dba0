package app.errors;

/**
 * Unchecked: ByteChannel methods declare no exceptions, and callers catch it as RuntimeException.
 */
public final class SocketAlreadyOpenException extends RuntimeException {
    public SocketAlreadyOpenException(String message) {
        super(message);
    }
}
