/*
 * Tracks USB attach and detach broadcasts for the main activity, asking for device permission on
 * attach and keeping the toolbar's connection flag in step; other actions are ignored.
 */
package app.main;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.mirerio.stagfuel.activity.MainActivity;

public final class UsbReceiver extends android.content.BroadcastReceiver {
    public final MainActivity activity;
    public UsbReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null context or intent throws here rather than reaching the action checks.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        var action = intent.getAction();
        // A null action matches neither constant, so nothing changes.
        if (Intrinsics.areEqual(action, UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            var activity = this.activity;
            activity.requestUsbPermission();
            activity.getToolbarOwner().setUsbConnected(true);
        } else if (Intrinsics.areEqual(action, UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            this.activity.getToolbarOwner().setUsbConnected(false);
        }
    }
}
