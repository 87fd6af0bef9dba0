/*
 * Enters a fuel price through the settings screen's edit dialog and follows it to the fuel page. A
 * non-number is rejected: the dialog stays open and nothing is stored. A comma decimal is accepted
 * and saved as a float. After going back, the fuel presenter picks up the new price.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.runUntil;

import android.app.Dialog;
import android.os.Looper;

import com.mirerio.stagfuel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.EditTextDialog;

/** Job 57: the fuel price is entered (a non-number is refused) and the fuel page's cost follows it. */
@RunWith(RobolectricTestRunner.class)
public class FuelCostTest {
    final SettingsScreen screen = new SettingsScreen();

    @After
    public void stop() {
        screen.stop();
    }

    @Test
    public void enteredPriceIsStoredAndUsedByTheFuelPage() throws Exception {
        screen.pair().start().connect().openSettings();
        screen.row(R.string.fragment_preference_fuel_cost).performClick();
        // The result is not asserted; if the wait times out, the cast on the next line fails
        // instead.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof EditTextDialog);
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        assertEquals("0.0", dialog.editText.getText().toString());

        dialog.editText.setText("abc");
        dialog.okButton.performClick();
        // Idling the main looper runs any work the click posted before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a non-number keeps the dialog open", dialog.isShowing());
        assertEquals(0f, screen.app.getSharedPreferences("settings_model", 0).getFloat("fuel_cost", 0f), 0f);

        // The comma is read as a decimal separator, so "2,5" is stored as 2.5.
        dialog.editText.setText("2,5");
        dialog.okButton.performClick();
        runUntil(() -> !dialog.isShowing());
        assertEquals(2.5f, screen.app.getSharedPreferences("settings_model", 0).getFloat("fuel_cost", 0f), 0f);

        screen.back();
        assertTrue(runUntil(() -> screen.fuelPresenter() != null && screen.fuelPresenter().fuelCost == 2.5f));
    }
}
