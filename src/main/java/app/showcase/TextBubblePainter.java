/*
 * Holds paint and state for a bubble drawn over the overlay: a translucent, blurred white fill,
 * padding read from resources, and the attached view and highlight items.
 */
package app.showcase;

import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.mirerio.stagfuel.R;
import app.highlight.HighlightLayout;

import java.util.List;

public final class TextBubblePainter {
    public final Paint bubblePaint = new Paint();
    public final float textPadding;
    public final ShowcaseView showcaseView;
    /**
     * Button step changes and dismiss clear this flag.
     */
    public boolean shown;
    /**
     * Dismiss removes this view from showcaseView when both are set, then nulls it and items.
     */
    public View view;
    public List<HighlightLayout.Highlight> items;

    public TextBubblePainter(Resources resources, ShowcaseView showcaseView) {
        bubblePaint.setColor(Color.WHITE);
        // 192 of 255 makes the fill about 75% opaque. The 5 px normal blur softens its edges.
        bubblePaint.setAlpha(192);
        bubblePaint.setAntiAlias(true);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

        textPadding = resources.getDimension(R.dimen.text_padding);

        this.showcaseView = showcaseView;
    }
}
