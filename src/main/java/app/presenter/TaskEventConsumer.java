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
    }

    @Override
    public final void accept(Object event) {
        LifecycleStage value = (LifecycleStage) event;
        PresenterTaskQueue.PresenterTaskRecord task = this.task;
        task.getClass();
        // BIND restarts the task, and a failed start is only printed. UNBIND detaches the view and
        // clears presenterSpec so the next start builds a new one. Other stages are ignored.
        switch (value) {
            case RESUME:
                try {
                    task.start();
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
