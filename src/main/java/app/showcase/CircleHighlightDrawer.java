/*
 * Paints the dim overlay with a circular hole into an offscreen bitmap, then copies that bitmap
 * onto the view's canvas. drawShowcase has to fill the buffer before drawToCanvas can show
 * anything useful.
 */
package app.showcase;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.mirerio.stagfuel.R;

public final class CircleHighlightDrawer implements ShowcaseDrawer {

    public final float radius;
    public final Paint basePaint;
    public final Paint clearPaint;

    public int showcaseColour;

    public CircleHighlightDrawer(Resources resources) {
        radius = resources.getDimension(R.dimen.showcase_radius_material);

        // Use our own paint
        clearPaint = new Paint();
        // The colour is zero-alpha and the mode is MULTIPLY, so every pixel under the circle is
        // multiplied by zero. The hole becomes fully transparent rather than painted over.
        clearPaint.setColor(0xFFFFFF);
        clearPaint.setAlpha(0);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        clearPaint.setAntiAlias(true);
        basePaint = new Paint();
    }

    /**
     * Fills the buffer with the dim colour and clears a circle of radius at (x, y).
     */
    @Override
    public final void drawShowcase(Bitmap buffer, float x, float y) {
        // Each call wraps the caller's bitmap in a new Canvas, so the buffer must be mutable.
        Canvas bufferCanvas = new Canvas(buffer);
        bufferCanvas.drawColor(showcaseColour);
        bufferCanvas.drawCircle(x, y, radius, clearPaint);
    }

    @Override
    public final void drawToCanvas(Canvas canvas, Bitmap buffer) {
        canvas.drawBitmap(buffer, 0, 0, basePaint);
    }
}
