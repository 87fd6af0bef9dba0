package usb

import android.content.Context
import android.hardware.usb.UsbManager
import com.mirerio.dte.communication.usb.usbserial.driver.UsbSerialProber

/**
 * True when the USB side does not stand in the way of a connection: no USB serial device is
 * attached, or the first one found may be used (permission granted). False with no context, or
 * when an attached device still needs the user's permission.
 */
val Context?.isUSBExists: Boolean
    get() {
        if (this == null) return false
        val manager = getSystemService(Context.USB_SERVICE) as UsbManager? ?: return true
        val drivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager)
        return drivers.isEmpty() || manager.hasPermission(drivers[0].device)
    }
