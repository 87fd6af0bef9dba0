package app.device;

import java.util.concurrent.TimeUnit;

import app.frame.CommandFrame;
import app.decode.Command;
import app.tasks.PlotWorkerTask;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Mode 1 disconnects in subscribe and any other mode connects there; run waits for a disconnect.
 */
public final class ConnectHandler implements ObservableOnSubscribe<ConnectionState>, Action {
    public final int mode;
    public final DeviceConnection connection;

    /**
     * Reports the error to a live connect subscriber, then cleans up even when none is listening.
     */
    public final void fail(Throwable th) {
        DeviceConnection deviceConnection = this.connection;
        synchronized (deviceConnection) {
            ObservableEmitter resultEmitter = deviceConnection.connectSubscriber;
            if (resultEmitter != null && !resultEmitter.isDisposed()) {
                deviceConnection.connectSubscriber.onError(th);
            }
            deviceConnection.cleanup();
        }
    }

    @Override
    public final void subscribe(ObservableEmitter<ConnectionState> emitter) {
        switch (this.mode) {
            case 1:
                DeviceConnection deviceConnection = this.connection;
                emitter.onNext(ConnectionState.STATE_DISCONNECTING);
                BehaviorSubject<ConnectionState> byteSink = deviceConnection.stateSubject;
                byteSink.onNext(ConnectionState.STATE_DISCONNECTING);
                Packet packet = new Packet(deviceConnection.protocol, Command.POLECENIE_ROZLACZ, (byte) 0);
                // The disconnect command goes out at priority 255 with one second to answer; the
                // same handler takes both outcomes, so success and failure both end in
                // STATE_DISCONNECTED and shutdown.
                deviceConnection.sendFrame(packet, new CommandFrame(255), 0).timeout(1L, TimeUnit.SECONDS).blockingSubscribe(new ResponseDecoder(0), new DisconnectHandler(deviceConnection, emitter), new DisconnectHandler(deviceConnection, emitter));
                return;
            default:
                DeviceConnection deviceConnection2 = this.connection;
                // Stored first so fail, shutdown and cleanup can reach this subscriber.
                deviceConnection2.connectSubscriber = emitter;
                try {
                    emitter.onNext(ConnectionState.STATE_CONNECTING);
                    BehaviorSubject<ConnectionState> byteSink2 = deviceConnection2.stateSubject;
                    byteSink2.onNext(ConnectionState.STATE_CONNECTING);
                    deviceConnection2.port.open();
                    // Set before the reader threads start so they begin in the running state;
                    // cleanup clears it.
                    deviceConnection2.readerState.running.getAndSet(true);
                    SessionState sessionState = deviceConnection2.readerState;
                    FrameReader frameReader = new FrameReader(sessionState, deviceConnection2);
                    SessionState sessionState2 = deviceConnection2.readerState;
                    SerialSession serialSession = new SerialSession(sessionState2, deviceConnection2);
                    PlotWorkerTask streamTask = new PlotWorkerTask(2, frameReader);
                    Thread thread = new Thread(streamTask);
                    thread.setName("StreamObserver");
                    // The stream reader runs at a higher priority than the queue worker.
                    thread.setPriority(9);
                    thread.start();
                    PlotWorkerTask queueTask = new PlotWorkerTask(1, serialSession);
                    Thread thread2 = new Thread(queueTask);
                    thread2.setName("QueueObserver");
                    thread2.setPriority(8);
                    thread2.start();
                    // CONNECTED is emitted only after both threads have started.
                    emitter.onNext(ConnectionState.STATE_CONNECTED);
                    BehaviorSubject<ConnectionState> byteSink3 = deviceConnection2.stateSubject;
                    byteSink3.onNext(ConnectionState.STATE_CONNECTED);
                    return;
                } catch (Exception e) {
                    synchronized (deviceConnection2) {
                        ObservableEmitter resultEmitter = deviceConnection2.connectSubscriber;
                        // The error goes out only while the subscriber is still live; the cleanup
                        // always runs.
                        if (resultEmitter != null && !resultEmitter.isDisposed()) {
                            deviceConnection2.connectSubscriber.onError(e);
                        }
                        deviceConnection2.cleanup();
                    }
                    return;
                }
        }
    }

    /**
     * Blocks until the disconnect started by observeState() has finished.
     */
    @Override
    public final void run() {
        // Values are ignored; an error is rethrown, and an interrupt disposes the subscription.
        this.connection.observeState().ignoreElements().blockingAwait();
    }

    public ConnectHandler(DeviceConnection deviceConnection, int i) {
        this.mode = i;
        this.connection = deviceConnection;
    }
}
