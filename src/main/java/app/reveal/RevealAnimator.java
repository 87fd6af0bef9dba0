/*
 * Builds the animator for a circular reveal. An ObjectAnimator drives the widget's reveal property
 * toward the target circle. On API 21 and later it is paired with a platform circular reveal that
 * starts from the widget's current radius, and both play together.
 */
package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimator {

    public static Animator createReveal(CircularRevealWidget view, float cx, float cy, float radius) {
        Animator revealAnim = ObjectAnimator.ofObject(view, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo[]{new CircularRevealWidget.RevealInfo(cx, cy, radius)});
        if (Build.VERSION.SDK_INT >= 21) {
            CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
            // The current RevealInfo supplies the start radius of the platform animation, so it
            // must be set before this call.
            if (revealInfo == null) {
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
            }

            // The centre coordinates are truncated to int for the platform call.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal((View) view, (int) cx, (int) cy, revealInfo.radius, radius);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(revealAnim, circularReveal);
            return animatorSet;
        }

        return revealAnim;
    }
}
