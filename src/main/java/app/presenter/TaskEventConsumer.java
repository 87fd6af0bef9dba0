package app.presenter;

import app.dialog.AbstractDialogPresenter;
import app.dialog.LifecycleStage;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Connects one task record to lifecycle events and to the observable returned by toObservable.
 */
public final class TaskEventConsumer implements ObservableOnSubscribe, AbstractDialogPresenter.PresenterToken, Consumer {

    public final PresenterTaskQueue.PresenterTaskRecord task;
    public TaskEventConsumer(PresenterTaskQueue.PresenterTaskRecord task) {
        this.task = task;
    }

    @Override
    public final void subscribe(ObservableEmitter subscriber) {
        task.observable = subscriber;
        // A request whose start failed before this subscription is already out of the queue.
        if (!task.getQueue().queue.contains(task)) subscriber.onComplete();
    }

    @Override
    public final void accept(Object event) {
        LifecycleStage stage = (LifecycleStage) event;
        PresenterTaskQueue.PresenterTaskRecord task = this.task;
        task.getClass();
        // RESUME restarts the task through runNext, which drops it if the start fails. PAUSE
        // detaches the view and clears presenterSpec so the next start builds a new one.
        switch (stage) {
            case RESUME:
                try {
                    task.getQueue().runNext();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case PAUSE:
                var presenter = task.presenter;
                if (presenter != null && task.presenterSpec != null) {
                    presenter.detachView(task.presenterSpec);
                    task.presenterSpec = null;
                }
                break;
        }
    }
}
