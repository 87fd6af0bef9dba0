/*
 * Touch listener that detects vertical swipes. It records the position on press and compares it
 * with the release position. When vertical travel exceeds 100 pixels and is not smaller than
 * horizontal travel, it calls refresh on the up or down callback.
 */
package app.obd2;

import android.view.MotionEvent;
import android.view.View;

public final class SwipeListener implements View.OnTouchListener {
    public float downX;
    public float downY;
    public SwipeCallback upCallback;
    public SwipeCallback downCallback;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Action 0 is press and 1 is release; any other action, such as a move, is not consumed.
        if (action != 0) {
            if (action != 1) {
                return false;
            } else {
                float upX = event.getX();
                float upY = event.getY();
                float dx = downX - upX;
                float dy = downY - upY;
                // mostly horizontal movements are ignored
                if (Math.abs(dx) > Math.abs(dy)) {
                    Math.abs(dx);
                    return true;
                }
                if (Math.abs(dy) > 100.0f) {
                    // dy is press y minus release y. A press at 300 and release at 450 gives -150
                    // and calls upCallback, while 450 to 300 gives 150 and calls downCallback.
                    if (dy < 0.0f) {
                        // Callbacks are cast to ObdActionHandler, so any other SwipeCallback set
                        // here throws ClassCastException when a swipe fires.
                        SwipeCallback up = this.upCallback;
                        if (up != null) {
                            ((ObdActionHandler) up).refresh();
                        }
                    }
                    if (dy > 0.0f) {
                        SwipeCallback down = this.downCallback;
                        if (down != null) {
                            ((ObdActionHandler) down).refresh();
                        }
                    }
                }
                return true;
            }
        } else {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
    }

    public interface SwipeCallback {
    }
}
