/*
 * Runs dialog requests one at a time: each submit method enqueues a record, tries to start the
 * queue head and returns an observable for that request's result. Starting builds the dialog model
 * through the config when an activity is present and attaches it to a PresenterReleaseTask, which
 * later pushes the result into the record's emitter. Host lifecycle stages drive restarts: RESUME
 * calls runNext again and PAUSE detaches the view. Within this class only a failed start removes a
 * record.
 */
package app.presenter;

import app.config.DialogConfig;
import app.config.FlagDialogConfig;
import app.config.MessageDialogConfig;
import app.config.ValueDialogConfig;
import app.dialog.AbstractDialogPresenter;
import app.main.MainActivityHost;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.LinkedBlockingQueue;

public final class PresenterTaskQueue {

    public PresenterTaskQueue(MainActivityHost activityHost) {
        this.activityHost = activityHost;
        queue = new LinkedBlockingQueue<>();
    }

    public final Observable<Boolean> submitBoolean(MessageDialogConfig messageConfig) {
        PresenterTaskRecord<MessageDialogConfig, Boolean> record;
        queue.add(record = new PresenterTaskRecord<>(messageConfig));
        // Starting happens before the observable exists; if this start fails, the record leaves
        // the queue with no emitter, and subscribing later completes at once.
        runNext();
        return record.toObservable();
    }

    public final Observable<Object> submitObject(ValueDialogConfig valueConfig) {
        PresenterTaskRecord<ValueDialogConfig, Object> record;
        queue.add(record = new PresenterTaskRecord<>(valueConfig));
        runNext();
        return record.toObservable();
    }

    public final Observable<Boolean> submitFlag(FlagDialogConfig flagConfig) {
        PresenterTaskRecord<FlagDialogConfig, Boolean> record;
        queue.add(record = new PresenterTaskRecord<>(flagConfig));
        runNext();
        return record.toObservable();
    }

    /**
     * Starting the head again is harmless because start reuses the existing presenter and any
     * active view. A failed start drops that request, ends its lifecycle subscription and its
     * observable (with no result), and starts the next one.
     */
    public final void runNext() {
        final var queue = this.queue;
        var task = queue.peek();
        if (task != null) {
            try {
                task.start();
            } catch (Exception ex) {
                // remove() takes the head, which is this task because only the head is ever
                // started here.
                queue.remove();
                ex.printStackTrace();
                if (task.subscription != null) task.subscription.dispose();
                if (task.observable != null) task.observable.onComplete();
                // Each failure removes one record, so the recursion stops at the first successful
                // start or an empty queue.
                runNext();
            }
        }
    }

    public final MainActivityHost activityHost;
    public final LinkedBlockingQueue<PresenterTaskRecord<?, ?>> queue;

    public final class PresenterTaskRecord<D extends DialogConfig, R> {

        public PresenterTaskRecord(D request) {
            this.request = request;
        }

        public final void start() throws Exception {
            if (presenter == null) {
                if (presenter != null)
                    throw new IllegalStateException("Presenter already created");
                presenter = new PresenterReleaseTask(this);
                // Subscribes once per record, so later starts only rebuild the view.
                subscription = activityHost.asObservable()
                        .subscribe(new TaskEventConsumer(this));
            }

            // A missing or inactive model is rebuilt; with no activity nothing is built and the
            // record waits for the next RESUME.
            if (presenterSpec == null || !presenterSpec.isActive()) {
                AbstractDialogPresenter<D, R> viewSpec = null;

                var activity = activityHost.getActivity();
                if (activity != null) {
                    if (activity.isFinishing())
                        throw new Exception("Activity is finishing");
                    var context = new PresenterContext(activity);
                    // createModel is expected to store its model in context.model; a null there
                    // makes this start fail.
                    request.createModel(context);
                    var model = (AbstractDialogPresenter<D, R>)context.model;

                    if (model != null) {
                        presenterSpec = viewSpec = model;
                        // The model gets a token bound to this record.
                        viewSpec.stage = new TaskEventConsumer(this);
                    } else throw new Exception("No model passed");
                }

                // With no activity this clears any inactive model left from before.
                presenterSpec = viewSpec;
                if (viewSpec != null) {
                    presenter.attachView(viewSpec);
                    // State is saved only while the presenter holds none pending.
                    if (presenter.pendingState == null)
                        presenter.saveState(request);
                }
            }
        }

        public final PresenterTaskQueue getQueue() {
            return PresenterTaskQueue.this;
        }

        public D request;
        public PresenterReleaseTask presenter;
        public AbstractDialogPresenter<D,R> presenterSpec;
        public Disposable subscription;
        public Emitter<R> observable;

	      public final Observable<R> toObservable() {
            // One subscription per record: once subscribed the emitter is set, and a second call
            // throws.
            if (observable != null)
                throw new IllegalStateException("Observable already created");
            return Observable.create(new TaskEventConsumer(this));
        }
    }
}
