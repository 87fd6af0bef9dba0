/*
 * Animates a Conductor view change as a 3D flip. The incoming view rotates from the direction's
 * start angle to 0, and the outgoing view rotates from 0 to the end angle, each over 300 ms. Each
 * view also cross-fades during the middle of the turn. The direction is always RIGHT, so rotation
 * is about the Y axis, and resetFromView puts an outgoing view back to visible and unrotated.
 */
package app.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler;

public final class FlipTransition extends AnimatorChangeHandler {
    /**
     * RIGHT makes the incoming view turn from 180° to 0 and the outgoing view from 0 to −180°.
     */
    public final FlipDirection direction = FlipDirection.RIGHT;
    public final long durationMs = 300L;

    public FlipTransition() {
    }

    @Override
    public final AnimatorSet getAnimator(ViewGroup container, View fromView, View toView, boolean isForward, boolean toAttached) {
        AnimatorSet animatorSet = new AnimatorSet();
        FlipDirection flipDirection = this.direction;
        long durationMillis = this.durationMs;
        if (toView != null) {
            // The incoming view starts invisible so the fade below runs from 0.
            toView.setAlpha(0.0f);
            ObjectAnimator toRotation = ObjectAnimator.ofFloat(toView, flipDirection.rotationProperty,
                    new float[]{(float) flipDirection.startRotation, 0.0f}).setDuration(durationMillis);
            toRotation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Each animator is added with play alone, so all of them start together.
            animatorSet.play(toRotation);
            // A single value animates from the current alpha. With 300 ms the fade lasts 150 ms
            // after a 100 ms delay, finishing at 250 ms while the rotation runs to 300 ms.
            ObjectAnimator toFade = ObjectAnimator.ofFloat(toView, View.ALPHA, new float[]{1.0f}).setDuration(durationMillis / 2);
            toFade.setStartDelay(durationMillis / 3);
            animatorSet.play(toFade);
        }
        if (fromView != null) {
            ObjectAnimator fromRotation = ObjectAnimator.ofFloat(fromView, flipDirection.rotationProperty,
                    new float[]{0.0f, (float) flipDirection.endRotation}).setDuration(durationMillis);
            fromRotation.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(fromRotation);
            // The outgoing view fades to 0 on the same 100–250 ms window as the incoming fade-in.
            ObjectAnimator fromFade = ObjectAnimator.ofFloat(fromView, View.ALPHA, new float[]{0.0f}).setDuration(durationMillis / 2);
            fromFade.setStartDelay(durationMillis / 3);
            animatorSet.play(fromFade);
        }
        return animatorSet;
    }

    @Override
    public final void resetFromView(View view) {
        // Restores the alpha and the rotation on whichever axis the direction uses, undoing both
        // animations.
        view.setAlpha(1.0f);
        switch (this.direction) {
            case LEFT:
            case RIGHT:
                view.setRotationY(0.0f);
                break;
            case UP:
            case DOWN:
                view.setRotationX(0.0f);
                break;
        }
    }

    public enum FlipDirection {
        /**
         * Each direction pairs the incoming start angle and the outgoing end angle with the
         * rotation axis.
         */
        LEFT(-180, 180, View.ROTATION_Y),
        RIGHT(180, -180, View.ROTATION_Y),
        UP(-180, 180, View.ROTATION_X),
        DOWN(180, -180, View.ROTATION_X);

        public final int endRotation;
        public final Property<View, Float> rotationProperty;
        public final int startRotation;

        FlipDirection(int startRotation, int endRotation, Property<View, Float> rotationProperty) {
            this.startRotation = startRotation;
            this.endRotation = endRotation;
            this.rotationProperty = rotationProperty;
        }
    }
}
