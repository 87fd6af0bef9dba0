/*
 * Drives a DeviceConnection's connect and disconnect sequences, with the mode choosing the role.
 * As the connect source it stores the emitter, opens the port, sets the shared running flag and
 * starts the stream and queue threads over the shared SessionState. It emits CONNECTING and then
 * CONNECTED both to the subscriber and to the connection's state subject. As the disconnect source
 * it sends the disconnect command and hands the outcome to DisconnectHandler. fail and the connect
 * error path report to the stored emitter and clean up under the connection's lock.
 */
package app.device;

import java.util.concurrent.TimeUnit;

import app.frame.CommandFrame;
import app.decode.Command;
import app.tasks.PlotWorkerTask;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.subjects.BehaviorSubject;

public final class ConnectHandler implements ObservableOnSubscribe<ConnectionState>, Action {
    public final int mode;
    public final DeviceConnection connection;

    /**
     * Locks on the connection, the same monitor shutdown uses to complete this emitter, so an
     * error and a completion cannot interleave; cleanup always runs, even when no live subscriber
     * is left.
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
        // Mode 1 is created by observeState to disconnect; every other mode connects, and
        // observeConnectionStatus uses mode 2.
        switch (this.mode) {
            case 1:
                DeviceConnection deviceConnection = this.connection;
                emitter.onNext(ConnectionState.STATE_DISCONNECTING);
                BehaviorSubject<ConnectionState> states = deviceConnection.stateSubject;
                states.onNext(ConnectionState.STATE_DISCONNECTING);
                Packet packet = new Packet(deviceConnection.protocol, Command.POLECENIE_ROZLACZ, (byte) 0);
                // Blocks the subscribing thread for up to one second. A reply is ignored by
                // ResponseDecoder(0), and a timeout error or a normal completion both reach
                // DisconnectHandler, which emits DISCONNECTED and shuts the connection down.
                deviceConnection.sendFrame(packet, new CommandFrame(255), 0).timeout(1L, TimeUnit.SECONDS).blockingSubscribe(new ResponseDecoder(0), new DisconnectHandler(deviceConnection, emitter), new DisconnectHandler(deviceConnection, emitter));
                return;
            default:
                DeviceConnection connection = this.connection;
                // Stored so that fail, shutdown and the catch block can reach the subscriber;
                // cleanup sets it back to null.
                connection.connectSubscriber = emitter;
                try {
                    emitter.onNext(ConnectionState.STATE_CONNECTING);
                    BehaviorSubject<ConnectionState> connectingStates = connection.stateSubject;
                    connectingStates.onNext(ConnectionState.STATE_CONNECTING);
                    connection.port.open();
                    // Set before either thread starts so their loops begin in the running state;
                    // cleanup clears it again.
                    connection.readerState.running.getAndSet(true);
                    SessionState streamState = connection.readerState;
                    FrameReader frameReader = new FrameReader(streamState, connection);
                    SessionState queueState = connection.readerState;
                    SerialSession serialSession = new SerialSession(queueState, connection);
                    PlotWorkerTask streamTask = new PlotWorkerTask(2, frameReader);
                    Thread streamThread = new Thread(streamTask);
                    streamThread.setName("StreamObserver");
                    // The stream reader gets priority 9, above the queue thread's 8; Java thread
                    // priorities are only hints to the scheduler.
                    streamThread.setPriority(9);
                    streamThread.start();
                    PlotWorkerTask queueTask = new PlotWorkerTask(1, serialSession);
                    Thread queueThread = new Thread(queueTask);
                    queueThread.setName("QueueObserver");
                    queueThread.setPriority(8);
                    queueThread.start();
                    // CONNECTED is reported as soon as both threads have started, without waiting
                    // for any reply from the device.
                    emitter.onNext(ConnectionState.STATE_CONNECTED);
                    BehaviorSubject<ConnectionState> connectedStates = connection.stateSubject;
                    connectedStates.onNext(ConnectionState.STATE_CONNECTED);
                    return;
                } catch (Exception e) {
                    synchronized (connection) {
                        ObservableEmitter resultEmitter = connection.connectSubscriber;
                        // The error goes out only while the subscriber is still live; the cleanup
                        // always runs.
                        if (resultEmitter != null && !resultEmitter.isDisposed()) {
                            connection.connectSubscriber.onError(e);
                        }
                        connection.cleanup();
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

    /**
     * Mode 0 serves as the reader listener, 1 disconnects, 2 connects and 3 is the doFinally
     * action.
     */
    public ConnectHandler(DeviceConnection deviceConnection, int i) {
        this.mode = i;
        this.connection = deviceConnection;
    }
}
