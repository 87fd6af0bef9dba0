/*
 * Forwards a dialog's delivered result to the subscriber of its queue record, then completes that
 * subscriber and clears the record's emitter so the stream ends after one value.
 */
package app.presenter;

import app.dialog.StatePresenter;

public final class PresenterReleaseTask extends StatePresenter {

    public final PresenterTaskQueue.PresenterTaskRecord holder;
    public PresenterReleaseTask(PresenterTaskQueue.PresenterTaskRecord holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final void onDeliver(Object result) {
        var holder = this.holder;
        holder.observable.onNext(result);
        holder.observable.onComplete();
        holder.observable = null;
    }
}
