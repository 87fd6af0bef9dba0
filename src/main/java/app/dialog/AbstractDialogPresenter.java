package app.dialog;

import android.os.Parcelable;

import dialogqueue.DialogQueue;
import dialogqueue.DialogQueueToken;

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
        // The token must be a DialogQueueToken, or this cast throws.
        DialogQueue.Entry entry = ((DialogQueueToken) stage).entry;
        // Subclasses null their dialog before calling here, so isActive() is already false.
        entry.presenter.detachView(entry.view);
        entry.config = null;
        entry.view = null;
        Disposable subscription = entry.subscription;
        // dispose runs only for a non-null subscription that is not yet disposed.
        if (subscription != null && !subscription.isDisposed()) {
            entry.subscription.dispose();
        }
        // the owning queue drops this entry and moves on to the next one
        DialogQueue queue = entry.queue;
        queue.pending.poll();
        queue.showNext();
    }

    public interface PresenterToken {
    }
}
