/*
 * Redraws a StatusBarView from Rx callbacks. accept casts its argument to Throwable, sets the
 * view's dirty flag and invalidates, while run only invalidates.
 */
package app.ui3;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.mirerio.stagfuel.ui.view.StatusBarView;

public final class StatusBarInvalidator implements Consumer, Action {
    public final StatusBarView view;

    public StatusBarInvalidator(StatusBarView view) {
        this.view = view;
    }

    @Override
    public final void accept(Object object) {
        object = (Throwable) object;
        var view = this.view;
        view.dirty = true;
        view.invalidate();
    }

    @Override
    public final void run() {
        view.invalidate();
    }
}
