/*
 * Implements the byte channel over a USB serial adapter. open() takes the first port of the first
 * detected driver, checks permission, opens the device and applies the serial parameters 57600, 8,
 * 1, 0. It keeps the port only if every step succeeds. A non-null port field is the open state.
 * read and write use a 3000 ms timeout; on any failure they close the channel and rethrow wrapped,
 * so callers must call open() again.
 */
package usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.mirerio.dte.communication.usb.usbserial.driver.UsbSerialDriver;
import com.mirerio.dte.communication.usb.usbserial.driver.UsbSerialPort;
import com.mirerio.dte.communication.usb.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.List;

import errors.AlreadyOpenException;
import errors.ConnectionException;
import errors.PermissionException;
import errors.ReadException;
import errors.WriteException;
import app.transport.ByteChannel;

public final class UsbSerialConnection implements ByteChannel {
    public final UsbManager usbManager;
    public UsbSerialPort port;

    public UsbSerialConnection(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    @Override
    public final void open() {
        // Calling open() twice throws rather than reopening; close() has to be called first.
        if (isOpen()) {
            throw new AlreadyOpenException("Usb port already opened");
        }

        UsbSerialPort port = getPort();
        if (port == null) {
            throw new ConnectionException("Usb port not found");
        }

        // Permission is checked before openDevice, so a missing grant shows up as
        // PermissionException rather than as a failed open.
        if (!usbManager.hasPermission(port.getDriver().getDevice())) {
            throw new PermissionException();
        }

        UsbDeviceConnection conn = usbManager.openDevice(port.getDriver().getDevice());
        if (conn == null) {
            throw new ConnectionException("Device open failed");
        }
        try {
            port.open(conn);
            port.setParameters(57600, 8, 1, 0);
            // The port is stored only after both open and setParameters succeed, so isOpen() stays
            // false after a failed open.
            this.port = port;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // Closes the half-opened port. A failure here is only printed, so the
                // ConnectionException below is still thrown.
                port.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            throw new ConnectionException("Usb port open failed");
        }
    }

    // First port of the first detected driver, or null when no driver is found
    private UsbSerialPort getPort() {
        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber()
                .findAllDrivers(usbManager);
        if (!availableDrivers.isEmpty()) {
            // With several adapters attached, only the first driver found is used, and only its
            // first port.
            return availableDrivers.get(0).getPorts().get(0);
        }
        return null;
    }

    @Override
    public final void close() {
        try {
            if (port != null) port.close();
            // The port is cleared whether close succeeds or throws, and a channel that was never
            // opened is also left closed.
            port = null;
        } catch (IOException e) {
            e.printStackTrace();
            port = null;
        }
    }

    @Override
    public final boolean isOpen() {
        return port != null;
    }

    @Override
    public final int read(byte[] buffer) {
        try {
            // If the channel is not open, the null port raises a NullPointerException here, which
            // the catch turns into a ReadException after close().
            return port.read(buffer, 3000);
        } catch (Exception e) {
            close();
            throw new ReadException(e);
        }
    }

    @Override
    public final void write(byte[] data) {
        try {
            // Writes share the read timeout, and any failure closes the channel, so nothing more
            // is written until open() is called again.
            port.write(data, 3000);
        } catch (Exception e) {
            close();
            throw new WriteException(e);
        }
    }
}
