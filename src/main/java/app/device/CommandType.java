package app.device;

/**
 * What the transport needs to know about a command.
 */
public interface CommandType {
    boolean isRestricted();

    /**
     * Restricted commands (firmware update and Bluetooth configuration) are the slow ones, so
     * SerialSession waits longer for them and never repeats them.
     */
    default boolean isLongRunning() {
        return isRestricted();
    }
}
