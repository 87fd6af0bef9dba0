package start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothSocket;

import app.bluetooth3.AndroidBluetoothSocket;
import app.device.DeviceProvider;
import app.di.ApplicationTask;
import com.mirerio.stagfuel.application.MainApplication;
import stub.controller.StandInController;

/**
 * The start: the real MainApplication and MainActivity in Robolectric, with the stand-in controller
 * as a paired Bluetooth device. The splash runs into the main screen; the window is written as a
 * PNG (-Dstart.png, default target/start.png) and the texts on screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static final String ADDRESS = "00:11:22:33:44:55";

    /** Pairs the stand-in's address with Robolectric's adapter (on a phone that has Bluetooth) and picks it as the app's device. */
    public static void pairStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // What Android gives an app as the phone's own adapter address.
        shadowOf(adapter).setAddress("02:00:00:00:00:00");
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(ADDRESS)));
        app.getSharedPreferences("bluetooth_model", 0).edit().putString("address", ADDRESS).commit();
    }

    /** Starts MainActivity and runs it into the main screen. */
    public static MainActivity startMainScreen() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> activity.findViewById(R.id.viewPager) != null);
        return activity;
    }

    /** Opens the link as the connect button's handler does once the link is up (DeviceController.readStatus). */
    public static void openLink() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.applicationComponent.deviceControllerProvider.get().readStatus(new ApplicationTask(app, 0)).subscribe(state -> { }, error -> { });
    }

    /** The stand-in controller on the app's Bluetooth socket once the app has opened it; the caller starts it. */
    public static StandInController standInOnAppSocket() throws InterruptedException {
        DeviceProvider provider = ((MainApplication) RuntimeEnvironment.getApplication()).applicationComponent.deviceProviderProvider.get();
        runUntil(() -> provider.bluetoothConnection != null && provider.bluetoothConnection.port instanceof AndroidBluetoothSocket
                && ((AndroidBluetoothSocket) provider.bluetoothConnection.port).socket != null);
        ShadowBluetoothSocket socket = shadowOf(((AndroidBluetoothSocket) provider.bluetoothConnection.port).socket);
        return new StandInController(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    /** Runs the main looper and the background threads until the condition holds or 15 s pass. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) step(50);
        return condition.getAsBoolean();
    }

    /** Runs the main looper and the background threads for ms milliseconds of the clock, in step's slices. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) step(50);
    }

    /** Runs ms milliseconds of the main looper in 50 ms slices, the background threads running between them. */
    public static void step(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
            // What the background threads posted meanwhile runs before the next slice.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startsIntoTheMainScreen() throws Exception {
        pairStandIn();
        MainActivity activity = startMainScreen();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertNotNull("main screen", pager);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        printTexts(window);
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
