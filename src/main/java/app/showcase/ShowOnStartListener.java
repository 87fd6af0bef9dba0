/*
 * Makes the overlay visible as soon as its animation starts, so a fade-in from zero alpha can be
 * seen. The host is cast back to reach the view.
 */
package app.showcase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ShowOnStartListener extends AnimatorListenerAdapter {

    public final HideListener host;

    public ShowOnStartListener(ShowcaseDismisser host) {
        this.host = host;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        ((ShowcaseDismisser) host).showcaseView.setVisibility(View.VISIBLE);
    }
}
