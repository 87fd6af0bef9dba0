package app.obd.protocol;

import app.decode.Command;
import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.device.Packet;
import app.events.InterpreterCommand;
import app.frame.CommandFrame;
import app.handler.ActionHandler;
import app.log.DebugLog;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.PublishSubject;

import java.util.Queue;

/**
 * Base for interpreters that share one protocol connection and publish their own status values of
 * type T through statusSubject.
 */
public abstract class BaseInterpreter<T> {

    public final MarkerSource connection;
    public final ConnectionSource protocol;
    public final DeviceSubjects eventSource;
    public final Scheduler subscribeScheduler;
    public final Scheduler observeScheduler;

    public boolean initialized;
    public final PublishSubject<T> statusSubject = PublishSubject.create();

    /**
     * Creates a new instance
     * of {@code BaseInterpreter}.
     */
    public BaseInterpreter(final MarkerSource connection,
                    final ConnectionSource protocol,
                    final DeviceSubjects eventSource,
                    final Scheduler subscribeScheduler,
                    final Scheduler observeScheduler) {

        this.connection = connection;
        this.protocol = protocol;
        this.eventSource = eventSource;
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;

        // With a null eventSource there is no state subscription, but markInitialized still needs
        // a non-null eventSource.
        if (eventSource != null) {

            // listens for device state events on the observe scheduler
            eventSource.stateSubject.observeOn(observeScheduler).subscribe(new ActionHandler(2, this));

        }

    }

    /**
     * Resets the variables that are used within the lifetime of
     * a single connection.
     */
    public abstract void reset();

    /**
     * Issues the requests of this interpreter.
     */
    public abstract void requestEntries();

    public final void markInitialized() {
        // The flag is set before the event is published, so a listener reading initialized on
        // INTERPRETER_STATUS_CHANGED sees true.
        initialized = true;
        eventSource.stateSubject.onNext(InterpreterCommand.INTERPRETER_STATUS_CHANGED);
    }

    /**
     * Sends {@code request} over the protocol connection.
     *
     * @param request
     * @return
     */
    public final Observable<Packet> sendRequest(final Packet request) {
        CommandFrame options = null;

        /* Finds the reply options of the command
         * that has the same command code as {@code request}.
         */
        for (final Command c : Command.values()) {
            // The first Command with a matching code wins; a request whose code matches none gets
            // CommandFrame(0).
            if (c.code == request.getCommandCode()) {
                options = c.reply;
                break;
            }
        }

        if (options == null) {
            options = new CommandFrame(0); //opcje domyślne
        }

        // Uses the send branch of ConnectRetryFunction, with attempts of 0, on the link the
        // connection stream provides.
        return protocol.observeConnection().flatMap(new ConnectRetryFunction(request, options, 0));
    }

    @SuppressWarnings("unchecked")
    public final void emitStatus(final Enum status) {
        // Unchecked cast: status must really be a T, or subscribers fail when they use the value.
        statusSubject.onNext((T) status);
    }

    public final PublishSubject<T> getStatusSubject() {
        return statusSubject;
    }

    /**
     * @param requests
     * @param options
     * @return
     */
    public final Observable<Packet> sendQueue(final Queue<Packet> requests,
                                             final CommandFrame options) {
        // Every packet in the queue gets the same reply options, unlike sendRequest, which looks
        // them up per command.
        return protocol.observeConnection()
                .flatMap(new QueuedRequestFunction(requests, options));
    }

    public abstract static class ResponseObserver extends DisposableObserver<Packet> {
        /**
         * params obtained as result of successful request should be handled here
         *
         * @param inputData
         */
        public void onResponse(Packet inputData) {
            onPacket(inputData);
        }

        /**
         * The reply handler of the observers that do not override onResponse.
         */
        public void onPacket(Packet inputData) {
        }

        @Override
        public final void onNext(Packet inputData) {
            onResponse(inputData);
        }

        /**
         *
         * @param cause
         */
        @Override
        public void onError(final Throwable cause) {
            // The error is only turned into a string here; nothing is rethrown or retried.
            final String message = cause.toString();
            if (DebugLog.enabled) {
                message.toString();
            }
        }

        /**
         * This is perceived as data transfer end
         */
        @Override
        public void onComplete() {
            onFinished();
        }

        /**
         * Called on completion by the observers that do not override onComplete.
         */
        public void onFinished() {
        }
    }

}
