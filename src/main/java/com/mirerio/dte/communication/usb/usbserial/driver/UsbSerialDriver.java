package com.mirerio.dte.communication.usb.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Collections;
import java.util.List;

/**
 * A CDC-ACM serial device with one port: the CDC data interface's bulk endpoints carry the bytes,
 * the communication interface (if the device has one) takes the line settings.
 */
public final class UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    private UsbSerialDriver(UsbDevice device, UsbInterface control, UsbInterface data,
                            UsbEndpoint in, UsbEndpoint out) {
        this.device = device;
        this.ports = Collections.singletonList(new UsbSerialPort(this, control, data, in, out));
    }

    /** Returns a driver for the device, or null when it has no CDC data interface with bulk IN and OUT. */
    static UsbSerialDriver probe(UsbDevice device) {
        UsbInterface control = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                control = device.getInterface(i);
                break;
            }
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface data = device.getInterface(i);
            if (data.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA) continue;
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < data.getEndpointCount(); e++) {
                UsbEndpoint endpoint = data.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in != null && out != null) {
                return new UsbSerialDriver(device, control, data, in, out);
            }
        }
        return null;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return ports;
    }
}
