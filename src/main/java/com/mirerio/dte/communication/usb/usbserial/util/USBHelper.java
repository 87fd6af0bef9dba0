package com.mirerio.dte.communication.usb.usbserial.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class USBHelper {
    private USBHelper() {
    }

    /** True when the device can act as a USB host, so a USB serial controller can be attached. */
    public static boolean isUSBHostReady(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }
}
