package viewactions;

import com.mirerio.stagfuel.ui.view.StatusBarView;

import java.util.concurrent.Callable;

/**
 * Draws the status bar's segments into its bitmap for a width x height view, off the main thread
 * (StatusBarView.loadSegments runs it on the io scheduler). A failure (for example no pictures yet
 * or a zero size) reaches the subscriber's error handler, which leaves the rebuild to the next draw.
 */
public final class StatusBarRenderTask implements Callable<Boolean> {
    public final int width;
    public final int height;
    public final StatusBarView view;

    public StatusBarRenderTask(int width, int height, StatusBarView view) {
        this.width = width;
        this.height = height;
        this.view = view;
    }

    @Override
    public final Boolean call() {
        view.buildBitmap(width, height);
        return Boolean.TRUE;
    }
}
