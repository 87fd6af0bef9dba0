/*
 * Holds the presenter, the fuel view and a row index for use by a toggle button's checked-change
 * callback.
 */
package app.fuel2;

import com.mirerio.dte.svg.SvgImageToggleButton;
import com.mirerio.stagfuel.ui.controller.main.fuel.FuelView;

public final class FuelToggleListener implements SvgImageToggleButton.CheckedChangeListener {
    public final FuelController.FuelPresenter owner;
    public final int idx;
    public final FuelView view;

    public FuelToggleListener(FuelController.FuelPresenter owner, FuelView view, int idx) {
        this.idx = idx;
        this.owner = owner;
        this.view = view;
    }
}
