package errors;

import app.comm.FrameReadException;

/**
 * A transport read failed. Unchecked: ByteChannel methods declare no exceptions.
 */
public final class ReadException extends FrameReadException {
    public ReadException(Throwable cause) {
        super(cause);
    }
}
