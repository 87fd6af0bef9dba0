/*
 * Builds the average-consumption stat for the fuel presenter from the presenter's totals, its GPS
 * tracker and its usage statistics. formatValue works out either a per-100 km figure from the
 * tracked distance or a per-hour figure from the elapsed usage time. It then passes the
 * one-decimal text and a unit marked with "Ø " to the presenter's buildValueText. The alternate
 * form follows the averageIndex bit of the shared altnFlags set, but only while the row is
 * visible.
 */
package app.fuel2;

import android.text.SpannableStringBuilder;

import com.mirerio.stagfuel.R;

import java.util.Arrays;
import java.util.Locale;

import gps.GpsTracker;

public final class AverageConsumptionItem implements StatRow.StatItem {
    public final FuelController.FuelPresenter owner;

    @Override
    public final boolean isSelected() {
        FuelController.FuelPresenter owner = this.owner;
        // The flag alone is not enough: while the row is hidden, this reports false, so the
        // per-hour form is used.
        return owner.altnFlags.get(owner.averageIndex) && isVisible();
    }

    @Override
    public final SpannableStringBuilder formatValue(boolean alternate) {
        Locale locale = Locale.getDefault();
        Object[] args = new Object[1];
        double result = 0.0;
        FuelController.FuelPresenter owner = this.owner;
        String text;
        if (alternate) {
            GpsTracker gps = owner.gpsManager;
            // The result stays 0.0 until the distance reaches 1000. For example, consumption 6.0
            // over distance 50000 gives 6.0 * 100 / 50 = 12.0.
            if (gps.distance >= 1000.0) {
                double consumption = owner.totalConsumption();
                result = consumption * 100 / (gps.distance / 1000);
            }
            args[0] = result;
            text = String.format(locale, "%.1f", Arrays.copyOf(args, 1));
        } else {
            double consumption2 = owner.totalConsumption();
            // For example, consumption 2.0 with elapsed 7200000 gives 7200 / 7200 = 1.0.
            double perHour = consumption2 * 3600.0;
            double codecSpeed = owner.parameterDataInterpreter.usageStats.elapsed;
            // An elapsed time of 0 makes this infinite or NaN, which is then shown as 0.0.
            double avg = perHour / (codecSpeed / 1000);
            args[0] = Double.isNaN(avg) || Double.isInfinite(avg) ? 0.0 : avg;
            text = String.format(locale, "%.1f", Arrays.copyOf(args, 1));
        }
        String unit = owner.getFuelUnit();
        return FuelController.FuelPresenter.buildValueText(owner, text, "Ø ".concat(unit).concat(alternate ? "/100km" : "/h"));
    }

    @Override
    public final String getTitle(boolean alternate) {
        String string = owner.mainApplication.getString(R.string.average_consumption);
        return string;
    }

    public AverageConsumptionItem(FuelController.FuelPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void reset() {}

    @Override
    public final boolean isVisible() {
        FuelController.FuelPresenter owner = this.owner;
        // Visibility is decided by comparing the tracked distance against the presenter's
        // timeoutMillis.
        return owner.gpsManager.distance > owner.timeoutMillis;
    }
}
