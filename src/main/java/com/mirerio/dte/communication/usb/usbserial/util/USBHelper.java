package com.mirerio.dte.communication.usb.usbserial.util;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.mirerio.dte.communication.usb.usbserial.driver.UsbSerialProber;

public final class USBHelper {
    private USBHelper() {
    }

    /** True when a USB serial controller is attached: a driver is found for an attached device. */
    public static boolean isUSBHostReady(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return manager != null && !UsbSerialProber.getDefaultProber().findAllDrivers(manager).isEmpty();
    }
}
