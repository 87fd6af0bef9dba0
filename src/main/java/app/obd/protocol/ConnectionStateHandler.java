/*
 * Reacts to connection changes for a DeviceController. As a Consumer it starts the connect
 * handshake when the link reports STATE_CONNECTED. As an Action it marks the controller inactive
 * and reports it uninitialized.
 */
package app.obd.protocol;

import app.decode.Command;
import app.device.ConnectionState;
import app.device.Packet;
import app.events.DeviceStateEvent;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class ConnectionStateHandler implements Consumer<Object>, Action {

    /**
     * Clearing active also stops further kind 1 retries in ConnectRetryFunction for this
     * controller.
     */
    @Override
    public final void run() {
        connection.active = false;
        connection.statusSubject.onNext(DeviceStateEvent.STATE_UNINITIALIZED);
    }

    @Override
    public final void accept(final Object state) {
        if (state == ConnectionState.STATE_CONNECTED) {
            // While options report busy, a connected state starts no handshake; every other state
            // is ignored entirely.
            if (connection.options.busy) {
                return;
            }

            connection.emitStatus(DeviceStateEvent.STATE_INITIALIZING);
            // The connect request carries the connection's marker as its single payload byte, and
            // ProcessingObserver handles the reply.
            final Packet connectRequest = new Packet(connection.connection, Command.POLECENIE_POLACZ, (byte) 0, new byte[]{connection.connection.getMarker()});
            final Observable<Packet> response = connection.sendRequest(connectRequest);
            final ProcessingObserver observer = new ProcessingObserver(connection);
            response.subscribe(observer);
        }
    }

    /**
     * Creates a new instance
     * of {@code ConnectionStateHandler}.
     */
    public ConnectionStateHandler(final DeviceController connection) {
        this.connection = connection;
    }

    public final DeviceController connection;
}
