package app.showcase;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import app.point.PointProvider;

/**
 * The centre, in window coordinates, of the view with the given id in the activity; null while
 * the activity has no such view.
 */
public final class ViewTarget implements PointProvider {
    public final int viewId;
    public final Activity activity;

    public ViewTarget(int viewId, Activity activity) {
        this.viewId = viewId;
        this.activity = activity;
    }

    @Override
    public final Point getPoint() {
        View view = activity.findViewById(viewId);
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
