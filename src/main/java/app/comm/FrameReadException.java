package app.comm;

/**
 * A read from the transport failed; the frame-reader thread catches it and closes the connection.
 * Unchecked, as ByteChannel.read declares no exceptions. The transports throw it as
 * errors.ReadException.
 */
public class FrameReadException extends RuntimeException {
    public FrameReadException() {
    }

    public FrameReadException(Throwable cause) {
        super(cause);
    }
}
