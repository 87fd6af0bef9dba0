/*
 * Renders the shared LED picture into an off-screen bitmap sized by a caller-set rectangle, and
 * passes LED state changes on to a dashboard view so that view can redraw. Call setRect before the
 * first getBitmap or renderBitmap call, because both read the rectangle's bounds.
 */
package dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.ui3.DashboardClearConsumer;

import com.mirerio.stagfuel.ui.view.DashboardView;

public final class CachedPictureView extends LedBaseView {
    public Bitmap renderedBitmap;
    public Rect rect;
    public DrawListener drawListener;

    public CachedPictureView(Context context) {
        super(context);
    }

    /**
     * Returns the earlier bitmap unchanged, so only the first call renders. Later LED changes
     * appear only after renderBitmap runs again.
     */
    public Bitmap getBitmap() {
        if (renderedBitmap == null) {
            return renderBitmap();
        } else {
            return renderedBitmap;
        }
    }

    public Rect getRect() {
        return rect;
    }

    public final Bitmap renderBitmap() {
        if (renderedBitmap != null) {
            renderedBitmap.recycle();
        }

        // The bitmap takes the rectangle's size. With a 200 by 100 rect and scale 0.9,
        // drawPictureToCanvas draws a 90 by 90 picture at offset 55, 5.
        renderedBitmap = Bitmap.createBitmap(
                rect.right - rect.left,
                rect.bottom - rect.top,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(renderedBitmap);

        drawPictureToCanvas(canvas, scaleX, scaleY);
        return renderedBitmap;
    }

    @Override
    public final void onDraw(Canvas canvas) {

    }

    public void setOnDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    @Override
    public final void refreshState() {
        super.refreshState();
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    @Override
    public final void setLedState(int mode, int sHidden, int phase) {
        super.setLedState(mode, sHidden, phase);
        if (drawListener != null) {
            // The listener must be a DashboardClearConsumer or this cast throws. Its view is
            // flagged and then asked to redraw.
            DashboardView view = ((DashboardClearConsumer) drawListener).view;
            view.measuredLED = true;
            view.invalidate();
        }
    }

    public interface DrawListener {
    }
}
