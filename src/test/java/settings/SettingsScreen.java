package settings;

import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.openLink;
import static start.AppStart.pairStandIn;
import static start.AppStart.runUntil;
import static start.AppStart.standInOnAppSocket;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.di.AppComponent;
import stub.controller.StandInController;

/**
 * The settings screen as a user reaches it: the app started with the stand-in controller paired,
 * connected through the app's own Bluetooth socket, and the toolbar's settings item clicked.
 */
final class SettingsScreen {
    final Application app = RuntimeEnvironment.getApplication();
    final AppComponent component = ((MainApplication) app).applicationComponent;
    ActivityController<MainActivity> activityController;
    MainActivity activity;
    StandInController device;

    /** Pairs the stand-in and selects it as the app's device. */
    SettingsScreen pair() {
        pairStandIn();
        // The calibration prompt the app shows once after the first connection (Job 18) is taken
        // as seen, so the dialogs on screen are the settings screen's.
        app.getSharedPreferences("settings_model", 0).edit().putBoolean("show_calibration", false).commit();
        return this;
    }

    /** Starts MainActivity into the main screen. */
    SettingsScreen start() throws InterruptedException {
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
        runUntil(() -> activity.findViewById(R.id.viewPager) != null);
        return this;
    }

    /** Hands the app's Bluetooth socket to the stand-in once the app has opened it. */
    SettingsScreen connect() throws InterruptedException {
        openLink();
        device = standInOnAppSocket();
        device.start();
        runUntil(() -> component.setterManagerProvider.get().initialized && component.deviceControllerProvider.get().deviceInitialized);
        return this;
    }

    /** Clicks the toolbar's settings item and waits for the screen's rows. */
    SettingsScreen openSettings() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.settings);
        runUntil(() -> findText(activity.getWindow().getDecorView(), app.getString(R.string.fragment_preference_calibration)) != null);
        return this;
    }

    /** The fuel page's presenter (pager page 0) once its view is on screen. */
    app.fuel2.FuelController.FuelPresenter fuelPresenter() {
        View view = findView(activity.getWindow().getDecorView(), com.mirerio.stagfuel.ui.controller.main.fuel.FuelView.class);
        return view == null ? null : (app.fuel2.FuelController.FuelPresenter) ((com.mirerio.stagfuel.ui.controller.main.fuel.FuelView) view).presenter;
    }

    /** Goes back from the settings screen to the main screen. */
    void back() throws InterruptedException {
        activity.onBackPressed();
        runUntil(() -> fuelPresenter() != null);
    }

    static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    void stop() {
        if (device != null) device.stop();
    }

    /** The row whose title is the given string resource. */
    View row(int titleRes) {
        View title = findText(activity.getWindow().getDecorView(), app.getString(titleRes));
        return title == null ? null : (View) title.getParent().getParent();
    }

    static View findText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
