/*
 * Turns a click on one of the showcase overlay's buttons into one of three actions, chosen by an
 * integer code fixed at construction.
 */
package app.showcase;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final ShowcaseView showcaseView;

    public ButtonClickListener(ShowcaseView showcaseView, int action) {
        this.action = action;
        this.showcaseView = showcaseView;
    }

    @Override
    public final void onClick(View v) {
        // Code 0 hides the overlay. Code 1 asks the event listener for the next step, and any
        // other code asks for the previous one. Both step changes also clear the bubble painter's
        // shown flag.
        switch (action) {
            case 0:
                showcaseView.hide();
                break;
            case 1:
                showcaseView.showcaseEventListener.onNextClicked();
                showcaseView.textBubblePainter.shown = false;
                break;
            default:
                showcaseView.showcaseEventListener.onPreviousClicked();
                showcaseView.textBubblePainter.shown = false;
                break;
        }
    }
}
