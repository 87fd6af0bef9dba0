// Stand-in for material's package-private floatingactionbutton.FloatingActionButtonImpl: only the members its copied listeners (HideAnimationListener, ShowAnimationListener, RotationWatcher) touch.
package animation;

import android.animation.Animator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.shadow.ShadowDrawable;
import widget.BorderDrawable;

public class FloatingButtonImpl {
    /** 0 idle, 1 hiding, 2 showing. */
    public int animState;
    public Animator currentAnimator;
    /** The view rotation seen at the last pre-draw. */
    public float rotation;
    public final FloatingActionButton view;
    public ShadowDrawable shadowDrawable;
    public BorderDrawable borderDrawable;

    public FloatingButtonImpl(FloatingActionButton view) {
        this.view = view;
    }
}
