/*
 * Shows the current GPS speed as a whole number in km/h. There is no alternate form: the row is
 * always visible and never selected, so the boolean passed to formatValue and getTitle changes
 * nothing.
 */
package app.fuel2;

import android.text.SpannableStringBuilder;

import com.mirerio.stagfuel.R;

import java.util.Arrays;
import java.util.Locale;

public final class SpeedGpsItem implements StatRow.StatItem {
    public final FuelController.FuelPresenter owner;

    @Override
    public final SpannableStringBuilder formatValue(boolean alternate) {
        Locale locale = Locale.getDefault();
        Object[] args = new Object[1];
        FuelController.FuelPresenter owner = this.owner;
        args[0] = owner.gpsSpeed;
        // The %d conversion accepts only integral types, so gpsSpeed must stay integral or
        // formatting throws.
        String text = String.format(locale, "%d", Arrays.copyOf(args, 1));
        return FuelController.FuelPresenter.buildValueText(owner, text, "km/h");
    }

    @Override
    public final String getTitle(boolean alternate) {
        String string = owner.mainApplication.getString(R.string.speed_gps);
        return string;
    }

    public SpeedGpsItem(FuelController.FuelPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void reset() {}

    @Override
    public final boolean isVisible() {
        return true;
    }

    @Override
    public final boolean isSelected() {
        return false;
    }
}
