/*
 * Tracks a hide animation on the owning FloatingButtonImpl. At start it shows the view, sets
 * animState to 1 and stores the running animator. At end it clears both, and it sets the final
 * visibility only if no cancel came first. Because fromUser is always false, that visibility is
 * INVISIBLE.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideAnimationListener extends AnimatorListenerAdapter {
    public boolean cancelled;
    public final FloatingButtonImpl owner;
    public final boolean fromUser;

    public HideAnimationListener(FloatingButtonImpl owner) {
        this.owner = owner;
        this.fromUser = false;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.animState = 0;
        owner.currentAnimator = null;
        // Android calls onAnimationEnd after onAnimationCancel as well, so this flag stops a
        // cancelled hide from hiding the view.
        if (!cancelled) {
            owner.view.internalSetVisibility(fromUser ? View.GONE : View.INVISIBLE, fromUser);
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        owner.view.internalSetVisibility(View.VISIBLE, fromUser);
        owner.animState       = 1;
        owner.currentAnimator = animation;
        cancelled             = false;
    }
}
