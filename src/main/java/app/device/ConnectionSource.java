/*
 * Exposes the connection-state stream and the current device link.
 */
package app.device;

import io.reactivex.Observable;

public interface ConnectionSource {
    Observable<ConnectionState> observeState();

    Observable<ModemLink> observeConnection();
}
