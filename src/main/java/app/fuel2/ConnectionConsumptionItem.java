/*
 * Shows the fuel used so far, taken from the presenter's totalConsumption, or its cost when the
 * alternate form is chosen. The choice comes from the totalIndex bit of the presenter's altnFlags,
 * which FuelClickListener flips. Title, value and unit all follow the same boolean, so they stay
 * matched.
 */
package app.fuel2;

import android.text.SpannableStringBuilder;

import com.mirerio.stagfuel.R;

import java.util.Arrays;
import java.util.Locale;

public final class ConnectionConsumptionItem implements StatRow.StatItem {
    public final FuelController.FuelPresenter owner;

    @Override
    public final boolean isSelected() {
        FuelController.FuelPresenter owner = this.owner;
        return owner.altnFlags.get(owner.totalIndex);
    }

    @Override
    public final SpannableStringBuilder formatValue(boolean alternate) {
        Locale locale = Locale.getDefault();
        Object[] args = new Object[1];
        FuelController.FuelPresenter owner = this.owner;
        String text;
        if (alternate) {
            double consumption = owner.totalConsumption();
            double fuelCost = owner.fuelCost;
            // The cost is consumption times the per-unit fuelCost, for example 12.5 * 1.8 = 22.5.
            // It is labelled with currencyCode instead of the fuel unit.
            args[0] = consumption * fuelCost;
            text = String.format(locale, "%.1f", Arrays.copyOf(args, 1));
        } else {
            args[0] = owner.totalConsumption();
            text = String.format(locale, "%.1f", Arrays.copyOf(args, 1));
        }
        return FuelController.FuelPresenter.buildValueText(owner, text, alternate ? owner.currencyCode : owner.getFuelUnit());
    }

    @Override
    public final String getTitle(boolean alternate) {
        FuelController.FuelPresenter owner = this.owner;
        String string;
        if (alternate) {
            string = owner.mainApplication.getString(R.string.connection_consumption_cost);
        } else {
            string = owner.mainApplication.getString(R.string.connection_consumption);
        }
        return string;
    }

    public ConnectionConsumptionItem(FuelController.FuelPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void reset() {}

    @Override
    public final boolean isVisible() {
        // Because the row is always visible, isSelected depends on the flag alone.
        return true;
    }
}
