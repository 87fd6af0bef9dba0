/*
 * Ends a disconnect: whether the disconnect request fails (accept, for example on its one-second
 * timeout) or completes (run), it emits DISCONNECTED, completes the disconnect emitter and then
 * shuts the connection down.
 */
package app.device;

import io.reactivex.Emitter;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class DisconnectHandler implements Consumer<Object>, Action {
    public final DeviceConnection connection;
    public final ObservableEmitter emitter;

    @Override
    public final void accept(Object obj) {
        DeviceConnection deviceConnection = this.connection;
        Emitter emitter = this.emitter;
        emitter.onNext(ConnectionState.STATE_DISCONNECTED);
        emitter.onComplete();
        // Runs after the emitter completes; shutdown also completes the connect emitter, fails
        // every pending request with "Disconnected" and closes the port.
        deviceConnection.shutdown();
    }

    @Override 
    public final void run() {
        DeviceConnection deviceConnection = this.connection;
        Emitter emitter = this.emitter;
        emitter.onNext(ConnectionState.STATE_DISCONNECTED);
        emitter.onComplete();
        deviceConnection.shutdown();
    }

    public DisconnectHandler(DeviceConnection deviceConnection, ObservableEmitter emitter) {
        this.connection = deviceConnection;
        this.emitter = emitter;
    }
}
