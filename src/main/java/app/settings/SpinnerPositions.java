package app.settings;

import android.widget.Spinner;

public final class SpinnerPositions {
    private SpinnerPositions() {
    }

    /**
     * Selects a position without animation; -1 (a value missing from the adapter) leaves the
     * selection as it is.
     */
    public static void select(Spinner spinner, int position) {
        if (position >= 0 && position < spinner.getCount()) {
            spinner.setSelection(position, false);
        }
    }
}
