/*
 * Shows the amount used since the last refuel, from the presenter's refuelConsumption, or its cost
 * in the alternate form. The choice follows the refuelIndex bit of altnFlags. The row is always
 * visible, so that bit alone chooses between amount and cost.
 */
package app.fuel2;

import android.text.SpannableStringBuilder;

import com.mirerio.stagfuel.R;

import java.util.Arrays;
import java.util.Locale;

public final class RefuelConsumptionItem implements StatRow.StatItem {
    public final FuelController.FuelPresenter owner;

    @Override
    public final boolean isSelected() {
        FuelController.FuelPresenter owner = this.owner;
        return owner.altnFlags.get(owner.refuelIndex);
    }

    @Override
    public final SpannableStringBuilder formatValue(boolean alternate) {
        Locale locale = Locale.getDefault();
        Object[] args = new Object[1];
        FuelController.FuelPresenter owner = this.owner;
        // The value is read once and shared by both branches.
        double refuel = FuelController.FuelPresenter.refuelConsumption(owner);
        String text;
        if (alternate) {
            double fuelCost = owner.fuelCost;
            // For example, 30.0 units at a fuelCost of 1.7 gives 51.0.
            args[0] = refuel * fuelCost;
            text = String.format(locale, "%.1f", Arrays.copyOf(args, 1));
        } else {
            args[0] = refuel;
            text = String.format(locale, "%.1f", Arrays.copyOf(args, 1));
        }
        // The amount unit here is the literal "l", not getFuelUnit as in the other amount rows.
        return FuelController.FuelPresenter.buildValueText(owner, text, alternate ? owner.currencyCode : "l");
    }

    @Override
    public final String getTitle(boolean alternate) {
        FuelController.FuelPresenter owner = this.owner;
        String string;
        if (alternate) {
            string = owner.mainApplication.getString(R.string.refuel_consumption_cost);
        } else {
            string = owner.mainApplication.getString(R.string.refuel_consumption);
        }
        return string;
    }

    public RefuelConsumptionItem(FuelController.FuelPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void reset() {}

    @Override
    public final boolean isVisible() {
        return true;
    }
}
