package app.device;

import reactive.ResultSingle;

/**
 * Exposes the connection state and the currently active modem link.
 */
public interface ConnectionSource {
    ResultSingle<ConnectionState> observeState();

    ResultSingle<ModemLink> observeConnection();
}
