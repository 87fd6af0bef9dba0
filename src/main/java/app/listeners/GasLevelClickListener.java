/*
 * Opens a number wheel when a WPG button is tapped and applies the chosen value. In gas level mode
 * the tapped button's id picks an index that goes to GasLevelCallback with the presenter and view;
 * in colour mode the value replaces one channel of the presenter's current colour.
 */
package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.wpg.WPGView;

import app.ui.WheelDialogs;

/**
 * Opens a number wheel for a WPG button: component 0 is one of the four gas level buttons (0.00 to
 * 5.00 V), 1/2/3 the red/green/blue colour wheel (0 to 255).
 */
public final class GasLevelClickListener implements View.OnClickListener {
    public final int component;
    public final WpgController.WpgPresenter presenter;
    public final WPGView view;

    /**
     * This constructor fixes component at 0, the gas level mode.
     */
    public GasLevelClickListener(WpgController.WpgPresenter presenter, WPGView view) {
        this(0, presenter, view);
    }

    public GasLevelClickListener(int component, WpgController.WpgPresenter presenter, WPGView view) {
        this.component = component;
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Button button = (Button) v;
        if (component == 0) {
            int index;
            int id = v.getId();
            if (id == R.id.gas_level_1_button) {
                index = 0;
            } else if (id == R.id.gas_level_2_button) {
                index = 1;
            } else if (id == R.id.gas_level_3_button) {
                index = 2;
            } else {
                // Any id other than the first three gas level buttons, the fourth included, falls
                // through to index 3.
                index = 3;
            }
            WheelDialogs.show(v.getContext(), v.getContext().getString(R.string.wpg_gas_levels),
                    0f, 5f, 0.01f, 2, button, 0, new GasLevelCallback(index, presenter, view));
            return;
        }
        // Component 1 gets the red title, 2 the green one, and any other value the blue one.
        int titleId = component == 1 ? R.string.wpg_red_component
                : component == 2 ? R.string.wpg_green_component : R.string.wpg_blue_component;
        // These locals shadow the fields with the same values, and the lambda below reads them.
        final WpgController.WpgPresenter presenter = this.presenter;
        final int component = this.component;
        WheelDialogs.show(v.getContext(), v.getContext().getString(titleId), 0f, 255f, 1f, 0, button, 1,
                value -> {
                    int color = presenter.getColorArgb();
                    // The wheel hands its value back as a string, which is parsed as a whole
                    // number.
                    int c = Integer.parseInt(value);
                    // Only the channel named by component takes c; the other two keep the current
                    // colour. For example, colour (10, 20, 30) with component 2 and value "200"
                    // becomes (10, 200, 30).
                    int r = component == 1 ? c : Color.red(color);
                    int g = component == 2 ? c : Color.green(color);
                    int b = component == 3 ? c : Color.blue(color);
                    // Color.rgb sets full alpha, so any alpha in the previous colour is dropped.
                    presenter.setColor(Color.rgb(r, g, b));
                    presenter.updateColorWheels();
                });
    }
}
