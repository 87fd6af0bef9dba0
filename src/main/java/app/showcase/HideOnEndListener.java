/*
 * When the animation ends, calls dismiss, which hides the overlay and frees its resources. The
 * field is typed as the interface but cast back to ShowcaseDismisser.
 */
package app.showcase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class HideOnEndListener extends AnimatorListenerAdapter {
    public final DismissListener dismisser;

    public HideOnEndListener(ShowcaseDismisser dismisser) {
        this.dismisser = dismisser;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        ((ShowcaseDismisser) dismisser).dismiss();
    }
}
