package app.dialog;

import android.os.Parcelable;

import app.presenter.PresenterTaskQueue;
import app.presenter.TaskEventConsumer;

import io.reactivex.disposables.Disposable;

/**
 * Base for dialog presenters whose token is a queue entry; releasing a dialog also moves its queue
 * on.
 */
public abstract class AbstractDialogPresenter<E extends Parcelable, K> implements DialogView<E, K> {

    public PresenterToken stage;

    @Override
    public void dismiss(boolean release) {
        // With release false only the subclass closes its dialog, so the queue entry stays in
        // place.
        if (!release) return;
        PresenterToken stage = this.stage;
        if (stage == null) return;
        // The token must be a TaskEventConsumer, or this cast throws.
        PresenterTaskQueue.PresenterTaskRecord entry = ((TaskEventConsumer) stage).task;
        // Subclasses null their dialog before calling here, so isActive() is already false.
        entry.presenter.detachView(entry.presenterSpec);
        entry.request = null;
        entry.presenterSpec = null;
        Disposable subscription = entry.subscription;
        // dispose runs only for a non-null subscription that is not yet disposed.
        if (subscription != null && !subscription.isDisposed()) {
            entry.subscription.dispose();
        }
        // the owning queue drops this entry and moves on to the next one
        PresenterTaskQueue queue = entry.getQueue();
        queue.queue.poll();
        queue.runNext();
    }

    public interface PresenterToken {
    }
}
