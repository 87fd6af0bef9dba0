package settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static start.AppStart.runUntil;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.mirerio.stagfuel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.decode.ConfigKey;
import app.decode.PidKey;
import app.dialogs.CalibrationDialog;
import app.obd.protocol.SetterManager;
import codec.PayloadFactory;
import pl.droidsonroids.gif.GifDrawable;

/** Job 60: calibration's erase and finish, each confirmed, send their commands to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    final SettingsScreen screen = new SettingsScreen();

    @After
    public void stop() {
        screen.stop();
    }

    /**
     * Returns the dialog only once it is both the latest dialog and showing, so callers can click
     * its buttons straight away.
     */
    CalibrationDialog open() throws InterruptedException {
        screen.row(R.string.fragment_preference_calibration).performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof CalibrationDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        CalibrationDialog dialog = (CalibrationDialog) ShadowDialog.getLatestDialog();
        // The calibration animation must have loaded as a GIF drawable, not a placeholder.
        assertTrue(dialog.gifImage.getDrawable() instanceof GifDrawable);
        return dialog;
    }

    void confirm() throws InterruptedException {
        // Erase and finish both go through this confirmation; the positive button is what sends
        // the command.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void eraseAndFinishReachTheDevice() throws Exception {
        screen.pair().start().connect().openSettings();
        open().eraseButton.performClick();
        confirm();
        assertTrue("erase", runUntil(() -> !screen.device.functionCalls.isEmpty()));
        byte[] call = screen.device.functionCalls.get(0);
        // Compares bytes 4 to 6 of the first recorded call.
        assertArrayEquals("function 1, data [1]", new byte[]{103, 1, 1}, new byte[]{call[4], call[5], call[6]});

        // A nonzero daily counter makes the session's daily time positive before finish, so the
        // final check can expect a positive value.
        screen.device.setParameter(screen.device.dailyCounterParameter, 2570);
        app.fuel.ParamSession params = screen.component.paramSessionProvider.get();
        assertTrue(runUntil(() -> params.paramValue(PidKey.PID_GC_DAILY_TIME).floatValue() > 0));
        // The snapshot lets the wait below detect any write to setting 3 by comparing arrays.
        byte[] before = screen.device.getSetting(3);
        open().finishButton.performClick();
        confirm();
        assertTrue("finish", runUntil(() -> !java.util.Arrays.equals(before, screen.device.getSetting(3))));
        SetterManager setters = screen.component.setterManagerProvider.get();
        // The daily time over ten, written and read back (the parameter may move meanwhile).
        assertTrue(((PayloadFactory.IndexPair) setters.getValue(ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG)).first > 0);
    }
}
