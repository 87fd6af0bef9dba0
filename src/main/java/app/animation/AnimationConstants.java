package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Basic animation modifiers.
 */
public final class AnimationConstants {
	/**
	 * All fields are assigned once in the static block when the class first loads, then shared by
	 * every caller.
	 */
	public static final i0.b_2 fastOutSlowInInterpolator;
	public static final i0.a_2 linearOutSlowInInterpolator;
	public static final i0.c_2 fastOutLinearInInterpolator;
	public static final DecelerateInterpolator decelerateInterpolator;

	static {
		new LinearInterpolator();
		fastOutSlowInInterpolator = new i0.b_2();
		linearOutSlowInInterpolator = new i0.a_2();
		fastOutLinearInInterpolator = new i0.c_2();

		decelerateInterpolator = new DecelerateInterpolator();
	}
}
