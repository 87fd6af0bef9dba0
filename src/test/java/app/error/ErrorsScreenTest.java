package app.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.openLink;
import static start.AppStart.pairStandIn;
import static start.AppStart.runUntil;
import static start.AppStart.standInOnAppSocket;
import static start.AppStart.startMainScreen;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.controller.error.carerror.CarErrorView;
import com.mirerio.stagfuel.ui.controller.error.gaserror.GasErrorView;
import com.mirerio.stagfuel.ui.view.DashboardView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.di.AppComponent;
import render.Lookups;
import stub.controller.StandInController;

/**
 * Jobs 48-50: the errors screen of the started app, connected to the stand-in controller, whose
 * errors and messages the app reads with its ErrorDataInterpreter.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorsScreenTest {

    MainActivity activity;
    StandInController device;
    ErrorDataInterpreter errors;
    Application app;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pairStandIn();
        activity = startMainScreen();
        AppComponent component = ((MainApplication) app).applicationComponent;
        errors = component.errorDataInterpreterProvider.get();
        openLink();
        device = standInOnAppSocket();
        // The errors are read once the connection is set up. With its system flags showing
        // errors present the app would read them again on every parameter sample, rebuilding the
        // lists each time; the flags stay off until the errors are cleared (job 49).
        device.faultFlagsParameter = -1;
        // Gas: one current error with a freeze frame (rpm, gas pressure), one stored error and a
        // message; petrol: one current error.
        device.addFault(0, Lookups.selectCode(2) & 0xFFFF, 3, 12);
        device.addFault(1, Lookups.selectCode(4) & 0xFFFF);
        device.addFault(4, Lookups.selectFlag(2) & 0xFFFF);
        device.addFault(2, Lookups.selectCode(20) & 0xFFFF);
        device.start();
        assertTrue("errors read", runUntil(() -> errors.errorList.size() == 4));
    }

    @After
    public void stop() {
        if (device != null) device.stop();
    }

    /** Job 48: the key item and the check-engine light open the screen with its two tabs. */
    @Test
    public void job48_opensWithGasAndCarTabs() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.key);
        assertTrue("tabs", runUntil(() -> activity.findViewById(R.id.tabLayout) != null));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.errors_gas_text), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.errors_car_text), tabs.getTabAt(1).getText().toString());

        activity.onBackPressed();
        assertTrue("back", runUntil(() -> activity.findViewById(R.id.tabLayout) == null
                && activity.findViewById(R.id.dashboardView) != null));
        DashboardView dashboard = activity.findViewById(R.id.dashboardView);
        dashboard.checkEngineTouchListener.onCheckEngineTouched(dashboard);
        assertTrue("tabs from check-engine", runUntil(() -> activity.findViewById(R.id.tabLayout) != null));
    }

    /** Job 49: the gas tab lists messages and current errors, then stored ones; the car tab the petrol errors; cleared errors empty the lists. */
    @Test
    public void job49_listsErrorsByKindAndEmpties() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.key);
        boolean listed = runUntil(() -> gasList(R.id.listViewCarActual) != null
                && gasList(R.id.listViewCarActual).getChildCount() == 2
                && gasList(R.id.listViewCarRegistered).getChildCount() == 1);
        assertTrue("gas rows " + state(), listed);
        // Messages and current errors load side by side into one list, in either order.
        assertEquals(new HashSet<>(Arrays.asList(app.getString(Lookups.getMessageStringRes(2)), app.getString(Lookups.getErrorStringRes(2)))),
                new HashSet<>(Arrays.asList(description(gasList(R.id.listViewCarActual).getChildAt(0)), description(gasList(R.id.listViewCarActual).getChildAt(1)))));
        assertEquals(app.getString(Lookups.getErrorStringRes(4)), description(gasList(R.id.listViewCarRegistered).getChildAt(0)));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertTrue("car rows", runUntil(() -> carList(R.id.listViewCarActual) != null
                && carList(R.id.listViewCarActual).getChildCount() == 1));
        assertEquals(app.getString(Lookups.getErrorStringRes(20)), description(carList(R.id.listViewCarActual).getChildAt(0)));
        assertEquals(0, carList(R.id.listViewCarRegistered).getChildCount());

        device.faultFlagsParameter = 2;
        device.clearFaults(0, 1, 2, 3, 4);
        assertTrue("emptied", runUntil(() -> errors.errorList.isEmpty()
                && carList(R.id.listViewCarActual).getChildCount() == 0
                && gasList(R.id.listViewCarActual).getChildCount() == 0
                && gasList(R.id.listViewCarRegistered).getChildCount() == 0));
        assertEquals(ErrorDataInterpreter.CHECK_NONE, errors.checkState);
    }

    /** Job 50: a row with a freeze frame expands to show the frame's values, and collapses again. */
    @Test
    public void job50_rowExpandsToShowItsFreezeFrame() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.key);
        assertTrue("gas rows " + state(), runUntil(() -> gasList(R.id.listViewCarActual) != null
                && gasList(R.id.listViewCarActual).getChildCount() == 2));
        LinearLayout list = gasList(R.id.listViewCarActual);
        boolean firstExpands = list.getChildAt(0).findViewById(R.id.errorSelector).getVisibility() == View.VISIBLE;
        ViewGroup row = (ViewGroup) list.getChildAt(firstExpands ? 0 : 1);
        assertEquals(app.getString(Lookups.getErrorStringRes(2)), description(row));
        View content = row.getChildAt(1);
        assertEquals(View.GONE, content.getVisibility());
        row.findViewById(R.id.errorSelector).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(2, ((ViewGroup) content).getChildCount());
        String rpm = ((TextView) content.findViewById(R.id.errorDescriptionRow)).getText().toString();
        assertTrue(rpm, rpm.endsWith(": 25000"));
        row.findViewById(R.id.errorDescriptionComponent).performClick();
        assertEquals(View.GONE, content.getVisibility());
        // The simple row of the message has nothing to expand.
        assertEquals(View.INVISIBLE, list.getChildAt(firstExpands ? 1 : 0).findViewById(R.id.errorSelector).getVisibility());
    }

    String state() {
        return errors.errorList.size() + " " + (gasList(R.id.listViewCarActual) == null ? "-" : gasList(R.id.listViewCarActual).getChildCount() + "/" + gasList(R.id.listViewCarRegistered).getChildCount());
    }

    LinearLayout gasList(int id) {
        View view = find(activity.getWindow().getDecorView(), GasErrorView.class);
        return view == null ? null : view.findViewById(id);
    }

    LinearLayout carList(int id) {
        View view = find(activity.getWindow().getDecorView(), CarErrorView.class);
        return view == null ? null : view.findViewById(id);
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String description(View row) {
        assertNotNull(row);
        return ((TextView) row.findViewById(R.id.errorDescriptionComponent)).getText().toString();
    }
}
