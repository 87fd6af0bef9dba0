/*
 * Span that sets one font loaded from the app's assets on the paint, both when the text is
 * measured and when it is drawn.
 */
package app.main;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text (the toolbar title) in the app's Lato Heavy font.
 */
public final class CustomTypefaceSpan extends MetricAffectingSpan {

    public final Typeface typeface;

    public CustomTypefaceSpan(Context context) {
        // Each new span loads the font file from assets again.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Heavy.ttf");
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Measuring uses the same typeface as drawing, so the laid-out width matches the drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
