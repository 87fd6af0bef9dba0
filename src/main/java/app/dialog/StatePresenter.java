package app.dialog;

import android.os.Parcelable;

import java.util.ArrayList;

import app.presenter.Presenter;

/**
 * Keeps the pending dialog state and the one view showing it.
 */
public abstract class StatePresenter implements Presenter {
    public Object view;
    public Object pendingState;

    public StatePresenter(int mode) {
        // mode 1 starts out with an empty list as its state
        if (mode != 1) {
            return;
        }
        this.pendingState = new ArrayList<>();
    }

    /**
     * Delivers a dialog result downstream and clears the pending state.
     * Called when a dialog button is pressed.
     */
    public final void deliverResult(Object result) {
        // Cleared first so a dismiss triggered by onDeliver finds nothing to flush.
        this.pendingState = null;
        this.onDeliver(result);
    }

    /** Handles a delivered result. */
    public abstract void onDeliver(Object result);

    /**
     * Stores the state if it changed and shows it in the attached view, if any.
     */
    public final void saveState(Parcelable parcelable) {
        // Equal state is ignored, so repeated saves do not reopen the dialog.
        if (this.pendingState == parcelable) return;
        if (this.pendingState != null && this.pendingState.equals(parcelable)) return;
        this.pendingState = parcelable;
        if (this.view == null) return;
        ((DialogView) this.view).restore(parcelable, this);
    }

    /**
     * Cancel path: drops the state and dismisses with release, advancing the queue.
     */
    public final void flushPending() {
        if (this.pendingState == null) return;
        this.pendingState = null;
        if (this.view == null) return;
        DialogView current = (DialogView) this.view;
        if (!current.isActive()) return;
        current.dismiss(true);
    }

    public final void attachView(DialogView view) {
        if (view == null) {
            throw new NullPointerException("new view must not be null");
        }
        // Attaching the same view twice is a no-op.
        if (this.view == view) return;
        if (this.view != null) {
            // The old view is closed without release, keeping its queue entry.
            this.detachView((DialogView) this.view);
        }
        this.view = view;
        if (this.pendingState == null) return;
        // An already showing view is not restored a second time.
        if (view.isActive()) return;
        view.restore((Parcelable) this.pendingState, this);
    }

    public final void detachView(DialogView view) {
        DialogView current = (DialogView) this.view;
        if (current == view && current.isActive()) {
            // Release false leaves the queue entry for a later reattach.
            current.dismiss(false);
        }
        if (view == null) {
            throw new NullPointerException("dropped view must not be null");
        }
        if (view == this.view) {
            this.view = null;
        }
    }
}
