/*
 * Shows the presenter's instant consumption per hour or, in the alternate form, per 100 km using
 * the current GPS speed. The row is visible only while gpsSpeed exceeds timeoutSeconds. isSelected
 * needs both the currentIndex flag and visibility, so a hidden row always falls back to the
 * per-hour form.
 */
package app.fuel2;

import android.text.SpannableStringBuilder;

import com.mirerio.stagfuel.R;

import java.util.Arrays;
import java.util.Locale;

public final class CurrentConsumptionItem implements StatRow.StatItem {
    public final FuelController.FuelPresenter owner;

    @Override
    public final boolean isSelected() {
        FuelController.FuelPresenter owner = this.owner;
        return owner.altnFlags.get(owner.currentIndex) && isVisible();
    }

    @Override
    public final SpannableStringBuilder formatValue(boolean alternate) {
        Locale locale = Locale.getDefault();
        Object[] args = new Object[1];
        FuelController.FuelPresenter owner = this.owner;
        String text;
        if (alternate) {
            double result;
            // A speed of zero or below gives 0.0 instead of dividing by a zero speed.
            if (owner.gpsSpeed > 0) {
                double consumption = owner.instantConsumption();
                // km/h to m/s
                double speedMs = owner.gpsSpeed * 0.277778F;
                // For example, gpsSpeed 50 gives about 13.889 m/s, and with consumption 0.001 the
                // result is 100000 / 13.889 * 0.001 = 7.2.
                result = 100_000.0 / speedMs * consumption;
            } else {
                result = 0.0;
            }
            args[0] = result;
            text = String.format(locale, "%.1f", Arrays.copyOf(args, 1));
        } else {
            double consumption2 = owner.instantConsumption();
            // For example, an instant consumption of 0.001 becomes 3.6 per hour.
            double perHour = consumption2 * 3600.0;
            args[0] = perHour;
            text = String.format(locale, "%.1f", Arrays.copyOf(args, 1));
        }
        // Unlike the average row, this unit has no "Ø " prefix.
        return FuelController.FuelPresenter.buildValueText(owner, text, owner.getFuelUnit().concat(alternate ? "/100km" : "/h"));
    }

    @Override
    public final String getTitle(boolean alternate) {
        String string = owner.mainApplication.getString(R.string.current_consumption);
        return string;
    }

    public CurrentConsumptionItem(FuelController.FuelPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void reset() {}

    @Override
    public final boolean isVisible() {
        FuelController.FuelPresenter owner = this.owner;
        return owner.gpsSpeed > owner.timeoutSeconds;
    }
}
