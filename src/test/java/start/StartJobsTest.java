package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.pairStandIn;
import static start.AppStart.runUntil;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;

import app.log.DebugLog;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 66 and 67: the application's version parse and debug logging, back twice at the root, exit with auto-stop. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Edits the package info that the shadow package manager keeps, so nothing changes until the
     * returned application's next onCreate reads the new name.
     */
    private static MainApplication setVersionName(String name) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = name;
        return app;
    }

    @Test
    public void versionNameIsParsedAsMajorMinorPatchOrMarksADevBuild() {
        MainApplication app = setVersionName("2.14.3");
        app.onCreate();
        assertEquals(2, app.getVersionMajor());
        assertEquals(14, app.getVersionMinor());
        assertEquals(3, app.getVersionPatch());
        assertFalse(app.getDevBuild());
        assertFalse(DebugLog.enabled);

        // The same application object is reused, so this onCreate overwrites the earlier results;
        // the -debug name turns on both the dev-build flag and the static DebugLog switch.
        setVersionName("2.14-debug").onCreate();
        assertTrue(app.getDevBuild());
        assertTrue(DebugLog.enabled);

        // A release name with fewer than two dots runs past the end of the string.
        assertThrows(StringIndexOutOfBoundsException.class, setVersionName("2.14")::onCreate);
    }

    @Test
    public void backTwiceAtTheMainScreenEndsTheActivity() throws Exception {
        pairStandIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // runUntil returns false once its 15 s limit passes, so a splash that never ends fails
        // here and not later at a null view.
        assertTrue(runUntil(() -> activity.findViewById(R.id.viewPager) != null));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.message_press_back_again), ShadowToast.getTextOfLatestToast());
        // No looper runs between the two presses, so the second one lands within the press-again
        // window opened by the first.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithAutoStopTurnsBluetoothOff() throws Exception {
        pairStandIn();
        // Written before the activity is built, so the setting is already stored when the app
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_model", 0).edit()
                .putBoolean("auto_stop_bluetooth", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> controller.get().findViewById(R.id.viewPager) != null));
        // finish comes first, so pause, stop and destroy run on a finishing activity as on a real
        // exit; the adapter is checked only after destroy.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
