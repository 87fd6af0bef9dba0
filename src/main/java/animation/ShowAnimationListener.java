/*
 * Does for show animations what the hide listener does for hide animations. At start it makes the
 * owner's view VISIBLE, sets animState to 2 and stores the animator. At end it resets animState to
 * 0 and clears the animator.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ShowAnimationListener extends AnimatorListenerAdapter {
    public final FloatingButtonImpl owner;
    public final boolean fromUser;

    public ShowAnimationListener(FloatingButtonImpl owner) {
        this.owner    = owner;
        this.fromUser = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // There is no cancel flag here: visibility was already set at start, so a cancelled show
        // ends by clearing state just like a finished one.
        owner.animState       = 0;
        owner.currentAnimator = null;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        owner.view.internalSetVisibility(View.VISIBLE, fromUser);

        owner.animState       = 2;
        owner.currentAnimator = animation;
    }
}
