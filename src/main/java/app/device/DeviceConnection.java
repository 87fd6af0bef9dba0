package app.device;

import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

import app.frame.CommandFrame;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;
import app.transport.ByteChannel;

/**
 * Manages communication with a device over a byte channel, including:
 * - the priority-ordered request queue
 * - the connection state
 * - the reader threads
 */
public final class DeviceConnection implements ModemLink {
    public static final PriorityComparator PRIORITY_ORDER = new PriorityComparator();
    /**
     * Initial capacity 100 only; the queue grows without bound, ordered by PRIORITY_ORDER.
     */
    public final PriorityBlockingQueue<Request> requestQueue = new PriorityBlockingQueue<>(100, PRIORITY_ORDER);
    public final ByteChannel port;
    public final MarkerSource protocol;
    public final BehaviorSubject<ConnectionState> stateSubject = BehaviorSubject.createDefault(ConnectionState.STATE_DISCONNECTED);
    public final Scheduler scheduler;
    public ObservableEmitter<ConnectionState> connectSubscriber;
    public boolean ready = false;
    public final SessionState readerState = new SessionState();

    /**
     * Connects and emits the connection states; when finished, waits for the disconnect.
     */
    @Override
    public final Observable<ConnectionState> observeConnectionStatus() {
        return Observable.create(new ConnectHandler(this, 2)).doFinally(new ConnectHandler(this, 3));
    }

    // --- Connection Management ---

    /**
     * Cleans up resources during disconnection.
     */
    public final void cleanup() {
        // Cleared first so later errors or completions do not reach the old subscriber.
        connectSubscriber = null;
        readerState.running.getAndSet(false);

        // A close failure is printed so that the queue is still drained and the state still reset.
        try {
            port.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        ready = false;

        // Cancel all pending requests
        while (!requestQueue.isEmpty()) {
            try {
                // poll removes the request before anything can throw, so one failing subscriber
                // cannot stall the loop.
                Request req = requestQueue.poll();
                if (!req.subscriber.isDisposed()) {
                    req.subscriber.onError(new Throwable("Disconnected"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only set when different, so observers see no repeated DISCONNECTED.
        if (stateSubject.getValue() != ConnectionState.STATE_DISCONNECTED) {
            stateSubject.onNext(ConnectionState.STATE_DISCONNECTED);
        }
    }

    /**
     * Enqueues a request while the channel is open; fails with "Disconnected" otherwise.
     */
    public final Observable<Packet> enqueue(Request request) {
        if (port != null && port.isOpen()) {
            Observable<Packet> create = Observable.create(new RequestEnqueuer(this, request));
            // The request is queued on subscription, which runs on the scheduler.
            Observable<Packet> subscribed = create.subscribeOn(scheduler);
            CompletionMarker marker = new CompletionMarker(request, 0);
            Observable<Packet> marked = subscribed.doOnTerminate(marker);
            // The finally action marks the request done once the stream ends, however it ends.
            return marked.doFinally(new CompletionMarker(request, 1));
        }
        return Observable.error(new Throwable("Disconnected"));
    }

    /**
     * Returns the state subject for observing connection changes.
     */
    @Override
    public final BehaviorSubject<ConnectionState> getStateSubject() {
        return stateSubject;
    }

    /**
     * Sends a single packet with the given priority.
     */
    @Override
    public final Observable<Packet> sendFrame(Packet packet, CommandFrame priority, int timeout) {
        return enqueue(new Request(packet, priority, timeout));
    }

    /**
     * Sends multiple packets as a queued request.
     */
    @Override
    public final Observable<Packet> sendFrames(Queue<Packet> packets, CommandFrame priority) {
        // Multi-packet requests always carry timeout 0.
        return enqueue(new Request(packets, priority));
    }

    /**
     * Disconnects when connected or connecting; otherwise just emits STATE_DISCONNECTED.
     */
    @Override
    public final Observable<ConnectionState> observeState() {
        // DISCONNECTING counts as neither state, so a second disconnect request gets DISCONNECTED
        // at once.
        if (stateSubject.getValue() != ConnectionState.STATE_CONNECTED &&
                stateSubject.getValue() != ConnectionState.STATE_CONNECTING) {
            return Observable.just(ConnectionState.STATE_DISCONNECTED);
        }
        return Observable.create(new ConnectHandler(this, 1));
    }

    /**
     * Completes the connection subscription and cleans up resources.
     */
    public final void shutdown() {
        // Only the completion is under the lock; cleanup runs outside it.
        synchronized (this) {
            ObservableEmitter<ConnectionState> subscriber = this.connectSubscriber;
            if (subscriber != null && !subscriber.isDisposed()) {
                subscriber.onComplete();
            }
        }
        cleanup();
    }

    /**
     * Constructor for DeviceConnection.
     */
    public DeviceConnection(ByteChannel port, MarkerSource protocol, Scheduler scheduler) {
        this.port = port;
        this.protocol = protocol;
        this.scheduler = scheduler;
        this.readerState.listener = new ConnectHandler(this, 0);
    }
}
