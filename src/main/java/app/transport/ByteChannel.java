package app.transport;

/**
 * Transport contract that moves raw bytes in both directions.
 */
public interface ByteChannel {
    /** Opens the underlying link; ConnectHandler calls it before starting the reader threads. */
    void open();
    
    void close();

    boolean isOpen();
    
    int read(byte[] buffer);

    void write(byte[] data);
}
