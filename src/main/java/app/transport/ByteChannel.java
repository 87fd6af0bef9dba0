package app.transport;

/**
 * Transport contract that moves raw bytes in both directions.
 */
public interface ByteChannel {
    void flush();
    
    void close();

    boolean isOpen();
    
    int read(byte[] buffer);

    void write(byte[] data);
}
