/*
 * Animator listener that builds the widget's circular reveal cache when an animation starts and
 * destroys it when the animation ends.
 */
package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {

    public final CircularRevealWidget reveal;

    public RevealAnimatorListener(CircularRevealWidget reveal) {
        super();
        this.reveal = reveal;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        reveal.buildCircularRevealCache();
    }

    /**
     * onAnimationEnd also fires after a cancel, so the cache is released either way.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        reveal.destroyCircularRevealCache();
    }

}
