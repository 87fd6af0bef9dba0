/*
 * Holds a single accelerate-decelerate interpolator, created at construction, for animations that
 * start and end slowly and move fastest midway.
 */
package app.showcase;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class InterpolatorHolder {

    public final AccelerateDecelerateInterpolator interpolator;

    public InterpolatorHolder() {
        interpolator = new AccelerateDecelerateInterpolator();
    }
}
