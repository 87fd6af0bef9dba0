package app.ui3;

import com.mirerio.stagfuel.ui.view.DashboardView;

import io.reactivex.functions.Consumer;

public final class DashboardClearConsumer implements dashboard.CachedPictureView.DrawListener, Consumer {
    public final int mode;
    public final DashboardView view;

    public DashboardClearConsumer(DashboardView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    /**
     * Every mode does the same thing. The argument must be a Long or the cast throws
     * ClassCastException, and touched is then cleared.
     */
    @Override
    public final void accept(Object object) {
        switch (this.mode) {
            case 1:
                object = (Long) object;
                this.view.touched = false;
                break;
            default:
                object = (Long) object;
                this.view.touched = false;
                break;
        }
    }
}
