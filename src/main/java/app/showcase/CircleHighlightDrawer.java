package app.showcase;

import android.content.res.Resources;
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
        // The colour has no alpha byte, and alpha is then set to 0, so the paint itself is fully
        // transparent.
        clearPaint.setColor(0xFFFFFF);
        clearPaint.setAlpha(0);
        // MULTIPLY decides how this paint combines with the pixels already drawn beneath it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        clearPaint.setAntiAlias(true);
        basePaint = new Paint();
    }
}
