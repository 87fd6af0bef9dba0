/*
 * Tears down the overlay. It hides the view, detaches the bubble painter's view and drops its
 * items, frees the offscreen bitmap, and then notifies the event listener last.
 */
package app.showcase;

import android.view.View;

public final class ShowcaseDismisser implements HideListener, DismissListener {
    public final ShowcaseView showcaseView;

    public ShowcaseDismisser(ShowcaseView showcaseView) {
        this.showcaseView = showcaseView;
    }

    public final void dismiss() {
        showcaseView.setVisibility(View.GONE);

        TextBubblePainter tbXt = showcaseView.textBubblePainter;
        tbXt.shown = false;
        if (tbXt.view != null && tbXt.showcaseView != null) {
            tbXt.showcaseView.removeView(tbXt.view);
        }
        tbXt.view = null;
        tbXt.items = null;
        // The field is nulled after recycling, so a second dismiss fails the null check and leaves
        // the freed bitmap alone.
        if (showcaseView.bitmapBuffer != null && !showcaseView.bitmapBuffer.isRecycled()) {
            showcaseView.bitmapBuffer.recycle();
            showcaseView.bitmapBuffer = null;
        }

        showcaseView.showcaseEventListener.onShowcaseViewDidHide();
    }
}
