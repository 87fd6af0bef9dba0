package errors;

import app.comm.RequestException;

/**
 * A transport write failed. Unchecked: ByteChannel methods declare no exceptions.
 */
public final class WriteException extends RequestException {
    public WriteException(Throwable cause) {
        super(cause);
    }
}
