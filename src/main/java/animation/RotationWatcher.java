/*
 * Runs before each draw of the owning button's view. When the view's rotation differs from the
 * cached impl.rotation, it stores the new value and sets the shadow and border drawables' rotation
 * to the negative of it. It invalidates a drawable only when the drawable's stored value really
 * changes. On API 19 only, it also switches the view to a software layer while the rotation is not
 * a multiple of 90, and back to no layer otherwise.
 */
package animation;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import app.shadow.ShadowDrawable;
import widget.BorderDrawable;

public final class RotationWatcher implements ViewTreeObserver.OnPreDrawListener {
    public final FloatingButtonImpl owner;

    public RotationWatcher(FloatingButtonImpl owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreDraw() {
        FloatingButtonImpl impl = owner;
        View child = impl.view;
        float rotation = child.getRotation();
        // Comparing with the cached value means the work runs only on change: going from 0 to 45
        // updates everything, and a second pass at 45 does nothing.
        if (impl.rotation != rotation) {
            impl.rotation = rotation;
            // This is an exact match with API 19, so every other level skips the layer switching.
            if (Build.VERSION.SDK_INT == 19) {
                // software layer while the rotation is not a multiple of 90 degrees
                if (impl.rotation % 90.0f != 0.0f) {
                    View view = impl.view;
                    if (view.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } else {
                    View view = impl.view;
                    if (view.getLayerType() != View.LAYER_TYPE_NONE) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            }
            ShadowDrawable shadowDrawable = impl.shadowDrawable;
            float shadowRotation = -impl.rotation;
            // A null shadow drawable is skipped. A rotation of 30 stores -30 and invalidates once,
            // and later passes at the same value leave the drawable untouched.
            if (shadowDrawable != null && shadowDrawable.rotation != shadowRotation) {
                shadowDrawable.rotation = shadowRotation;
                shadowDrawable.invalidateSelf();
            }
            BorderDrawable borderDrawable = impl.borderDrawable;
            if (borderDrawable != null) {
                float borderRotation = -impl.rotation;
                if (borderRotation != borderDrawable.rotation) {
                    borderDrawable.rotation = borderRotation;
                    borderDrawable.invalidateSelf();
                }
            }
        }
        // Returning true lets the current draw go ahead.
        return true;
    }
}
