/*
 * Builds a repeating shader of a two-by-two white and light-grey checkerboard, and a holder for
 * one anti-aliased Paint.
 */
package app.colorpicker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public final class ColorUtils {

    public static BitmapShader createCheckerboard(int scale) {

        // Rounds the size down to an even number with a floor of 8: 13 becomes 12, and 5 becomes
        // 8.
        scale = Math.max(8, (scale / 2) * 2);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Bitmap bitmap = Bitmap.createBitmap(scale, scale, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final int columns = 2;
        final int rows = 2;
        // Size of one square; a scale of 12 gives 6, so the squares span 0–6 and 6–12.
        final int halfScale = Math.round(scale / (float) columns);

        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                // White where x+y is even, so the top-left and bottom-right squares are white and
                // the other two grey.
                paint.setColor((x + y) % 2 == 0 ? 0xFFFFFFFF : 0xFFD0D0D0);
                canvas.drawRect(x * halfScale, y * halfScale, (x + 1) * halfScale, (y + 1) * halfScale, paint);
            }
        }

        // REPEAT on both axes tiles the small bitmap over any area the paint covers.
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public static PaintHolder createPaintHolder() {
        return new PaintHolder();
    }

    public static final class PaintHolder {

        public final android.graphics.Paint paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);

    }
}
