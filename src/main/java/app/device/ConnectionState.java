package app.device;

/**
 * Only STATE_CONNECTED allows the Bluetooth reconfiguration in SerialSession.
 */
public enum ConnectionState {
    STATE_CONNECTED, STATE_CONNECTING, STATE_DISCONNECTED, STATE_DISCONNECTING, STATE_ERROR;

    // The names the toolbar handlers use for the same states. Nothing in the transport emits
    // STATE_ERROR; a connect that fails for good arrives as onError, which the connect handler
    // takes as ERROR.
    public static final ConnectionState CONNECTED = STATE_CONNECTED;
    public static final ConnectionState CONNECTING = STATE_CONNECTING;
    public static final ConnectionState DISCONNECTED = STATE_DISCONNECTED;
    public static final ConnectionState DISCONNECTING = STATE_DISCONNECTING;
    public static final ConnectionState ERROR = STATE_ERROR;
}
