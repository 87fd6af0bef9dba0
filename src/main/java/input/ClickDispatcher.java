package input;

import android.view.View;

import com.mirerio.stagfuel.ui.view.DashboardView;

import dashboard.LedBaseView;

/**
 * Click listener whose kind says what it is set on. Kind 5: the DashboardView; a click on the LED
 * area clicks the LED, a click on the check-engine light goes to its listener; the release that
 * ends a long press (touched, for one second) is no click. Kind 6: the LED; switches between gas
 * and petrol.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 5: {
                DashboardView dashboard = (DashboardView) target;
                if (dashboard.touched) {
                    return;
                }
                int x = dashboard.touchX;
                int y = dashboard.touchY;
                if (dashboard.ledView.getRect() != null && dashboard.ledView.getRect().contains(x, y)) {
                    dashboard.ledView.performClick();
                } else if (dashboard.checkEngineRect != null && dashboard.checkEngineRect.contains(x, y)
                        && dashboard.checkEngineTouchListener != null) {
                    dashboard.checkEngineTouchListener.onCheckEngineTouched(dashboard);
                }
                break;
            }
            case 6:
                ((LedBaseView) target).toggleGasFuel();
                break;
            default:
                break;
        }
    }
}
