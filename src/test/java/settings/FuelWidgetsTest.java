/*
 * Toggles the fuel page's row visibility through the settings options dialog. Cancelling the
 * dialog keeps the checkbox changes already made. Going back shows the fuel page with unchecked
 * rows gone and the current row untouched. Reopening the dialog shows the saved unchecked state,
 * and checking again restores the rows.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static start.AppStart.runUntil;

import android.view.View;
import android.widget.CheckBox;

import com.mirerio.stagfuel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialogs.OptionsDialog;

/** Job 58: the widget choice hides and shows the fuel page's rows. */
@RunWith(RobolectricTestRunner.class)
public class FuelWidgetsTest {
    final SettingsScreen screen = new SettingsScreen();

    @After
    public void stop() {
        screen.stop();
    }

    /**
     * Settings is reopened on every call, because back() leaves the settings screen.
     */
    OptionsDialog openOptions() throws InterruptedException {
        screen.openSettings();
        screen.row(R.string.dialog_fuel_fragment_options_visibility).performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof OptionsDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (OptionsDialog) ShadowDialog.getLatestDialog();
    }

    int visibility(int id) {
        return screen.activity.findViewById(id).getVisibility();
    }

    @Test
    public void uncheckedRowsAreHiddenAndCheckedAgainShown() throws Exception {
        screen.pair().start().connect();
        OptionsDialog dialog = openOptions();
        CheckBox speed = dialog.findViewById(R.id.dialog_fuel_fragment_options_gps_speed);
        CheckBox daily = dialog.findViewById(R.id.dialog_fuel_fragment_options_daily_consumption);
        // Both rows start checked on a fresh install.
        assertTrue(speed.isChecked() && daily.isChecked());
        speed.performClick();
        daily.performClick();
        // Cancel, not an OK button, closes the dialog; the clicks have already taken effect.
        dialog.cancel();
        screen.back();
        assertEquals(View.GONE, visibility(R.id.speedLayout));
        assertEquals(View.GONE, visibility(R.id.dailyLayout));
        // The current-consumption row has no checkbox here, so it must stay visible.
        assertEquals(View.VISIBLE, visibility(R.id.currentLayout));

        dialog = openOptions();
        speed = dialog.findViewById(R.id.dialog_fuel_fragment_options_gps_speed);
        daily = dialog.findViewById(R.id.dialog_fuel_fragment_options_daily_consumption);
        // The reopened dialog reads back the unchecked state saved by the first pass.
        assertTrue(!speed.isChecked() && !daily.isChecked());
        speed.performClick();
        daily.performClick();
        dialog.cancel();
        screen.back();
        assertEquals(View.VISIBLE, visibility(R.id.speedLayout));
        assertEquals(View.VISIBLE, visibility(R.id.dailyLayout));
    }
}
