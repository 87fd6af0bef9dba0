/*
 * Turns a Request into an observable. Subscribing stores the emitter in the request and queues it.
 * accept re-queues the request only while the connection is CONNECTED and the request is not yet
 * done; otherwise it completes the subscriber. The Long value it receives is not used.
 */
package app.device;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public final class RequestEnqueuer implements ObservableOnSubscribe<Packet>, Consumer<Object> {
    public final DeviceConnection connection;
    public final Request request;

    @Override
    public final void accept(Object obj) {
        Long l = (Long) obj;
        DeviceConnection deviceConnection = this.connection;
        Object value = deviceConnection.stateSubject.getValue();
        ConnectionState connectionState = ConnectionState.STATE_CONNECTED;
        Request request = this.request;
        if (value == connectionState && !request.done) {
            deviceConnection.requestQueue.add(request);
        } else {
            request.subscriber.onComplete();
        }
    }

    @Override
    public final void subscribe(ObservableEmitter<Packet> emitter) {
        DeviceConnection deviceConnection = this.connection;
        Request request = this.request;
        request.subscriber = emitter;
        deviceConnection.requestQueue.add(request);
    }

    public RequestEnqueuer(DeviceConnection deviceConnection, Request request) {
        this.connection = deviceConnection;
        this.request = request;
    }
}
