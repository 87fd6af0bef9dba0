package errors;

/**
 * Unchecked: ByteChannel methods declare no exceptions, and callers catch it as RuntimeException.
 */
public final class ReadException extends RuntimeException {
    public ReadException(Throwable cause) {
        super(cause);
    }
}
