// Stand-in for android-gif-drawable's GifDrawable, which can't load its native library here.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;

/** Shows the resource's first frame; only the members the app calls. */
public class GifDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap buffer;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        // BitmapFactory decodes the resource into one bitmap, and nothing ever advances it,
        // whereas the library's GifDrawable decodes with its native decoder and plays the GIF's
        // frames as an animation.
        buffer = BitmapFactory.decodeResource(res, id);
        if (buffer == null) {
            throw new IOException("cannot decode resource " + id);
        }
    }

    /** A single still frame has no speed; the factor is only checked as the library does. */
    public void setSpeed(float factor) {
        if (factor <= 0.0f || Float.isNaN(factor)) {
            throw new IllegalArgumentException("Speed factor is not positive");
        }
    }

    public boolean isRecycled() {
        return buffer == null || buffer.isRecycled();
    }

    public void recycle() {
        if (buffer != null) {
            buffer.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isRecycled()) {
            canvas.drawBitmap(buffer, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return isRecycled() ? -1 : buffer.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return isRecycled() ? -1 : buffer.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
