/*
 * Wraps one CDC-ACM serial function in an open/close lifecycle around a single
 * UsbDeviceConnection. open stores the connection and claims the interfaces. setParameters, read
 * and write each get the connection through openConnection, which throws until open has run and
 * again after close. The connection field is the only mutable state. write splits its buffer into
 * chunks no larger than the OUT endpoint's packet size and loops until every byte has gone.
 */
package com.mirerio.dte.communication.usb.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * The serial port of a CDC-ACM device: bulk transfers for the data, SET_LINE_CODING for the line
 * settings.
 */
public final class UsbSerialPort {
    private static final int SET_LINE_CODING = 0x20;
    /** Host to device, class request, to an interface. */
    private static final int REQUEST_TYPE = 0x21;
    private static final int CONTROL_TIMEOUT_MS = 5000;

    private final UsbSerialDriver driver;
    private final UsbInterface control;
    private final UsbInterface data;
    private final UsbEndpoint in;
    private final UsbEndpoint out;
    private UsbDeviceConnection connection;

    UsbSerialPort(UsbSerialDriver driver, UsbInterface control, UsbInterface data,
                  UsbEndpoint in, UsbEndpoint out) {
        this.driver = driver;
        this.control = control;
        this.data = data;
        this.in = in;
        this.out = out;
    }

    public UsbSerialDriver getDriver() {
        return driver;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        // The connection is stored before the claims, so if a claim then throws, the port still
        // counts as open and close must run before open is tried again.
        if (this.connection != null) {
            throw new IOException("Already open");
        }
        this.connection = connection;
        // A null control interface means only the data interface is claimed, and setParameters
        // then addresses interface 0; true forces the claim even if a kernel driver holds the
        // interface.
        if (control != null && !connection.claimInterface(control, true)) {
            throw new IOException("Could not claim control interface");
        }
        if (!connection.claimInterface(data, true)) {
            throw new IOException("Could not claim data interface");
        }
    }

    public void close() throws IOException {
        // The field is cleared before anything is released, so a second close, or one after a
        // failed release, returns at once.
        UsbDeviceConnection connection = this.connection;
        if (connection == null) {
            return;
        }
        this.connection = null;
        connection.releaseInterface(data);
        if (control != null) {
            connection.releaseInterface(control);
        }
        connection.close();
    }

    /** stopBits: 1, 2, or 3 for 1.5; parity: 0 none, 1 odd, 2 even, 3 mark, 4 space (CDC codes). */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        // Maps to the CDC bCharFormat code: 2 stop bits gives 2, the 1.5 code 3 gives 1, and any
        // other value gives 0 (one stop bit).
        byte charFormat = (byte) (stopBits == 2 ? 2 : stopBits == 3 ? 1 : 0);
        // The CDC line coding is seven bytes: the baud rate little-endian in four bytes, then stop
        // bits, parity and data bits; 9600 (0x2580) becomes 0x80, 0x25, 0x00, 0x00.
        byte[] lineCoding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                charFormat, (byte) parity, (byte) dataBits
        };
        int index = control != null ? control.getId() : 0;
        // controlTransfer returns a negative value on failure or timeout; any non-negative result
        // counts as success.
        if (openConnection().controlTransfer(REQUEST_TYPE, SET_LINE_CODING, 0, index,
                lineCoding, lineCoding.length, CONTROL_TIMEOUT_MS) < 0) {
            throw new IOException("SET_LINE_CODING failed");
        }
    }

    /** Returns the number of bytes read, 0 when nothing arrived within the timeout. */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        // bulkTransfer returns a negative value on error or timeout, so clamping to 0 makes both
        // look like an empty read; at most dest.length bytes are read.
        int transferred = openConnection().bulkTransfer(in, dest, dest.length, timeoutMillis);
        return Math.max(transferred, 0);
    }

    public int write(byte[] src, int timeoutMillis) throws IOException {
        UsbDeviceConnection connection = openConnection();
        int offset = 0;
        while (offset < src.length) {
            // With a max packet size of 64, 150 bytes go out as 64, 64 and 22; a size of 0 or less
            // sends the whole remainder at once.
            int length = Math.min(src.length - offset, out.getMaxPacketSize() > 0 ? out.getMaxPacketSize() : src.length);
            int transferred = connection.bulkTransfer(out, src, offset, length, timeoutMillis);
            // A zero or negative result stops the loop; bytes sent before that are not taken back,
            // and the message reports how many went out.
            if (transferred <= 0) {
                throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
            }
            offset += transferred;
        }
        return offset;
    }

    private UsbDeviceConnection openConnection() throws IOException {
        UsbDeviceConnection connection = this.connection;
        if (connection == null) {
            throw new IOException("Port not open");
        }
        return connection;
    }
}
