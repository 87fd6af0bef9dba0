package app.fuel;

/**
 * The reader of the system flags that is current for the connected model; closed when replaced.
 */
public interface ParamReader {
    void close();
}
