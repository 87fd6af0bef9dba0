package errors;

/**
 * Unchecked: ByteChannel methods declare no exceptions, and callers catch it as RuntimeException.
 */
public final class PermissionException extends RuntimeException {
    public PermissionException() {
    }
}
