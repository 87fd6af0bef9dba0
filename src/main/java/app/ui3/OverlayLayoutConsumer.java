/*
 * Takes a target object whose type depends on the method called: accept treats it as a
 * TextBubblePainter, runStatusBarLayout as a StatusBarView. accept stores a highlight list,
 * shrinks each highlight, and places the painter's view over the first highlight inside a
 * width×height container.
 */
package app.ui3;

import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.callback.ResultConsumer;
import app.highlight.HighlightLayout;
import io.reactivex.functions.Consumer;
import app.showcase.TextBubblePainter;
import app.task.TaskHost;

import com.mirerio.stagfuel.ui.view.StatusBarView;

import java.util.List;

public final class OverlayLayoutConsumer implements ResultConsumer, Consumer {
    public final Object target;
    public final int width;
    public final int height;

    public OverlayLayoutConsumer(int width, int height, Object object) {
        this.target = object;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void accept(Object object) {
        TextBubblePainter painter = (TextBubblePainter) this.target;
        painter.shown = true;
        // Shrinks each highlight's bounds in place by textPadding on every side, so
        // 100,100,300,200 with padding 10 becomes 110,110,290,190.
        painter.items = (List<HighlightLayout.Highlight>) object;
        for (HighlightLayout.Highlight item : painter.items) {
            RectF bounds = item.bounds;
            bounds.left += painter.textPadding;
            bounds.top += painter.textPadding;
            bounds.right -= painter.textPadding;
            bounds.bottom -= painter.textPadding;
        }
        if (painter.view != null && painter.showcaseView != null) {
            ViewGroup viewGroup = painter.showcaseView;
            // Needs at least one highlight when both views are set, because get(0) throws on an
            // empty list.
            RectF firstBounds = painter.items.get(0).bounds;
            ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            // Margins leave the view covering the first highlight. For example, a width of 1080
            // and a right edge of 1000 give a right margin of 80.
            lp.setMargins((int) firstBounds.left, (int) firstBounds.top, this.width - ((int) firstBounds.right), this.height - ((int) firstBounds.bottom));
            painter.view.setLayoutParams(lp);
            viewGroup.addView(painter.view);
        }
    }

    @Override
    public final void runStatusBarLayout(TaskHost.Done done) {
        ((StatusBarView) this.target).buildBitmap(this.width, this.height);
        done.complete();
    }
}
