/*
 * Holds shared interpolator instances for animations, each created once in the static initializer
 * when the class is first used, so callers read these fields instead of building their own.
 */
package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Basic animation modifiers.
 */
public final class AnimationConstants {
	public static final FastOutSlowInInterpolator fastOutSlowInInterpolator;
	public static final FastOutLinearInInterpolator fastOutLinearInInterpolator;
	public static final LinearOutSlowInInterpolator linearOutSlowInInterpolator;
	public static final DecelerateInterpolator decelerateInterpolator;

	static {
		new LinearInterpolator();
		fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
		fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
		linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();

		// All four fields are final, so each must be assigned exactly once in this block.
		decelerateInterpolator = new DecelerateInterpolator();
	}
}
