package app.settings;

/**
 * Connection options shared by the interpreters. busy is set while a connect handshake waits on
 * the user, so a repeated STATE_CONNECTED sends no second connect request.
 */
public final class DeviceOptions {
    public volatile boolean busy;
}
