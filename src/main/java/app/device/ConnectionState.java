package app.device;

/**
 * Only STATE_CONNECTED allows the Bluetooth reconfiguration in SerialSession.
 */
public enum ConnectionState {
    STATE_CONNECTED, STATE_CONNECTING, STATE_DISCONNECTED, STATE_DISCONNECTING
}
