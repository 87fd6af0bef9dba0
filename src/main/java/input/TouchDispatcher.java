package input;

import android.view.MotionEvent;
import android.view.View;

import com.mirerio.stagfuel.ui.view.DashboardView;

/**
 * Touch listener whose kind says what it is set on. Kind 1: the DashboardView; it records where a
 * press starts, so that the click or long press that follows (ClickDispatcher kind 5,
 * DialogLongClickListener kind 2) knows which part of the dashboard was hit. The event is not
 * consumed.
 */
public final class TouchDispatcher implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (kind == 1 && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            DashboardView dashboard = (DashboardView) target;
            dashboard.touchX = (int) event.getX();
            dashboard.touchY = (int) event.getY();
        }
        return false;
    }
}
