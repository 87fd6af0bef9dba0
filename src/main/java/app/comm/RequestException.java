package app.comm;

/**
 * Unchecked: the methods that throw it declare no exceptions, and callers catch it as Exception.
 */
public final class RequestException extends RuntimeException {
    public RequestException() {
    }
}
