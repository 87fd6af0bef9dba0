package app.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws the dimmed overlay and the highlight of the target into the showcase bitmap.
 */
public interface ShowcaseDrawer {
    void drawShowcase(Bitmap buffer, float x, float y);

    void drawToCanvas(Canvas canvas, Bitmap buffer);
}
