package app.comm;

/**
 * Sending a request failed; the request-queue thread catches it and fails the request and the
 * connection. Unchecked, as ByteChannel.write declares no exceptions. The transports throw it as
 * errors.WriteException.
 */
public class RequestException extends RuntimeException {
    public RequestException() {
    }

    public RequestException(Throwable cause) {
        super(cause);
    }
}
