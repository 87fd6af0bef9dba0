package app.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static start.AppStart.openLink;
import static start.AppStart.pairStandIn;
import static start.AppStart.runUntil;
import static start.AppStart.standInOnAppSocket;
import static start.AppStart.startMainScreen;
import static start.AppStart.step;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.mirerio.dte.svg.SvgImageButton;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.view.DashboardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.decode.ConfigKey;
import app.decode.PidKey;
import app.events.DeviceStateEvent;
import app.obd.protocol.SetterManager;
import dashboard.CachedPictureView;
import app.di.AppComponent;
import app.error.ErrorController;
import app.listeners.WpgController;
import stub.controller.StandInController;

/**
 * Jobs 28-33: the parameters page of the started app with the stand-in controller on its
 * Bluetooth socket. The session is started as the connect item's handler starts it
 * (DeviceController.readStatus). The plot draws with OpenGL ES, whose thread Robolectric does not
 * run: job 29 checks the selection up to the queued series.
 */
@RunWith(RobolectricTestRunner.class)
public class ParametersPageTest {
    private MainActivity activity;
    private AppComponent component;
    private StandInController device;

    @Before
    public void openParametersPage() throws Exception {
        pairStandIn();
        activity = startMainScreen();
        component = ((MainApplication) RuntimeEnvironment.getApplication()).applicationComponent;
        openLink();
        device = standInOnAppSocket();
        device.setParameter(3, 250); // 2500 rpm (the app reads the raw value times 10)
        device.start();
        assertTrue("connected", runUntil(() -> component.deviceControllerProvider.get().deviceInitialized && component.paramSessionProvider.get().state.ready));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertTrue("rows", runUntil(() -> "4.20 ms".equals(text(R.id.injTimeGasTextView))));
    }

    @After
    public void stop() {
        if (device != null) device.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DashboardView dashboard() {
        return activity.findViewById(R.id.dashboardView);
    }

    private static void touch(View view, int action, Rect at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at.centerX(), at.centerY(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private Controller top() {
        Router router = activity.router;
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    /** Job 28: the rows show the stand-in's values in the code's formats and units, and follow them. */
    @Test
    public void job28_rowsShowLiveValues() throws Exception {
        assertEquals("3.50 ms", text(R.id.injTimeBenzineTextView));
        assertEquals("2.50 V", text(R.id.lambdaTextView));
        assertEquals("45.0 ℃", text(R.id.reducerTempTextView));
        device.setParameter(4, 512);
        assertTrue(text(R.id.injTimeBenzineTextView), runUntil(() -> "5.12 ms".equals(text(R.id.injTimeBenzineTextView))));
    }

    /** Job 29: a parameter button selects its series: highlighted, active, saved as the chart. */
    @Test
    public void job29_plotButtonSelectsItsSeries() throws Exception {
        SvgImageButton map = activity.findViewById(R.id.btnMAP);
        map.performClick();
        assertEquals(PidKey.PID_CISNIENIE_MAP.code.value,
                RuntimeEnvironment.getApplication().getSharedPreferences("parameters_model", 0).getInt("selected_chart", -1));
        assertEquals(Color.argb(128, 157, 255, 170), map.filterColor);
        assertEquals(Color.alpha(0), ((SvgImageButton) activity.findViewById(R.id.btnInjB)).filterColor);
    }

    /** Job 29's buttons: one built in code takes a state and a filter, is fitted to a picture of another ratio at once, and draws nothing where the padding leaves no room. */
    @Test
    public void job29_svgButtonBuiltInCode() throws Exception {
        SvgImageButton button = new SvgImageButton(activity);
        button.setEnabled(false);
        button.setFilter(Color.RED);
        button.visible = true;
        button.loadPicture(activity, "icon_knock");
        button.layout(0, 0, 300, 100);
        button.loadPicture(activity, "stag_logos");
        assertEquals(300, button.bitmapWidth);

        SvgImageButton noRoom = new SvgImageButton(activity);
        noRoom.visible = true;
        noRoom.loadPicture(activity, "icon_knock");
        noRoom.setPadding(50, 50, 50, 50);
        noRoom.layout(0, 0, 100, 100);
        noRoom.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    /** Job 30: with engine type 2 on the first frame after a resize, the eco needle shows once the type changes. */
    @Test
    public void job30_ecoNeedleAfterEngineTypeChange() throws Exception {
        DashboardView dashboard = dashboard();
        SetterManager setters = component.setterManagerProvider.get();
        assertTrue("settings read", runUntil(() -> setters.initialized));
        Canvas canvas = new Canvas(Bitmap.createBitmap(dashboard.getWidth(), dashboard.getHeight(), Bitmap.Config.ARGB_8888));
        setters.setValue(ConfigKey.NASTAWA_TYP_SILNIKA, (byte) 2);
        assertEquals((byte) 2, setters.getValue(ConfigKey.NASTAWA_TYP_SILNIKA));
        dashboard.layout(0, 0, dashboard.getWidth() / 2, dashboard.getHeight() / 2);
        dashboard.draw(canvas);
        setters.setValue(ConfigKey.NASTAWA_TYP_SILNIKA, (byte) 0);
        dashboard.draw(canvas);
        assertEquals(dashboard.ecoRect.width(), dashboard.ecoNeedle.bitmap.getWidth());
    }

    /** Job 30: the tachometer follows the RPM, the check-engine picture the stand-in's errors. */
    @Test
    public void job30_gaugesFollowRpmAndErrors() throws Exception {
        DashboardView dashboard = dashboard();
        assertEquals(25f, dashboard.rpmNeedle.targetAngle, 0.01f);
        assertTrue("no errors: default check", dashboard.currentCheckPicture == dashboard.checkDefaultPicture);
        device.setParameter(3, 400);
        assertTrue(runUntil(() -> dashboard.rpmNeedle.targetAngle == 40f));
        device.addFault(0, 0x0101); // a current gas error; the system flags follow
        assertTrue("current error: red check", runUntil(() -> dashboard.currentCheckPicture == dashboard.checkRedPicture));
    }

    /** Job 31: a tap on the LED switches the stand-in between petrol and gas; the LED shows it. */
    @Test
    public void job31_ledTapSwitchesGasPetrol() throws Exception {
        DashboardView dashboard = dashboard();
        assertEquals(1, dashboard.ledView.state);
        touch(dashboard, MotionEvent.ACTION_DOWN, dashboard.ledView.getRect());
        touch(dashboard, MotionEvent.ACTION_UP, dashboard.ledView.getRect());
        assertTrue("gas", runUntil(() -> device.systemState == StandInController.STATE_GAS && dashboard.ledView.state == 2));
        touch(dashboard, MotionEvent.ACTION_DOWN, dashboard.ledView.getRect());
        touch(dashboard, MotionEvent.ACTION_UP, dashboard.ledView.getRect());
        assertTrue("petrol", runUntil(() -> device.systemState == StandInController.STATE_PETROL && dashboard.ledView.state == 1));
    }

    /** Job 32: a long press on the LED opens the WPG screen and switches nothing. */
    @Test
    public void job32_ledLongPressOpensWpg() throws Exception {
        DashboardView dashboard = dashboard();
        touch(dashboard, MotionEvent.ACTION_DOWN, dashboard.ledView.getRect());
        step(800);
        touch(dashboard, MotionEvent.ACTION_UP, dashboard.ledView.getRect());
        assertTrue("WPG screen", runUntil(() -> top() instanceof WpgController));
        step(1000);
        assertEquals(StandInController.STATE_PETROL, device.systemState);
    }

    /** Job 33: once the errors screen replaced the page, the page's LED view no longer asks the device for its LED set. */
    @Test
    public void job33_ledViewLeavesTheStreamsWithThePage() throws Exception {
        DashboardView dashboard = dashboard();
        CachedPictureView led = dashboard.ledView;
        touch(dashboard, MotionEvent.ACTION_DOWN, dashboard.checkEngineRect);
        touch(dashboard, MotionEvent.ACTION_UP, dashboard.checkEngineRect);
        assertTrue("errors screen", runUntil(() -> top() instanceof ErrorController && !dashboard.isAttachedToWindow()));
        int secondary = led.secondary;
        component.deviceControllerProvider.get().emitStatus(DeviceStateEvent.STATE_INITIALIZED);
        step(1000);
        assertEquals(secondary, led.secondary);
    }

    /** Job 33: a tap on the check-engine light opens the errors screen. */
    @Test
    public void job33_checkEngineTapOpensErrors() throws Exception {
        DashboardView dashboard = dashboard();
        touch(dashboard, MotionEvent.ACTION_DOWN, dashboard.checkEngineRect);
        touch(dashboard, MotionEvent.ACTION_UP, dashboard.checkEngineRect);
        assertTrue("errors screen", runUntil(() -> top() instanceof ErrorController));
    }
}
