package errors;

/**
 * Unchecked: ByteChannel methods declare no exceptions, and callers catch it as RuntimeException.
 */
public final class WriteException extends RuntimeException {
    public WriteException(Throwable cause) {
        super(cause);
    }
}
