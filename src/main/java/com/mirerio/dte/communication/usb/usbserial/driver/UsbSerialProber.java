package com.mirerio.dte.communication.usb.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the attached USB devices that UsbSerialDriver can drive (a CDC data interface with a bulk
 * IN and a bulk OUT endpoint).
 */
public final class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = UsbSerialDriver.probe(device);
            if (driver != null) {
                drivers.add(driver);
            }
        }
        return drivers;
    }
}
