// Stand-in for material's BottomAppBar with its private animator fields (R8's S and R) open to the copied end listeners ClearFabAnimatorListener and ClearNavigationAnimatorListener.
package app.ui.bottombar;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomappbar.BottomAppBar;

public class AnimatedBottomAppBar extends BottomAppBar {
    /** The running FAB alignment-mode animation, null when none runs (R8's S). */
    public Animator modeAnimator;
    /** The running action-menu animation, null when none runs (R8's R). */
    public Animator menuAnimator;

    public AnimatedBottomAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
