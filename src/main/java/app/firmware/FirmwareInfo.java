package app.firmware;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The controller's answer to POLECENIE_POLACZ. Payload layout:
 * [0] mode (1 = application, anything else = bootloader), [1] device type, [2] hardware version,
 * [3] hardware revision, [4..6] firmware version major.minor.patch, [7..8] minimum app version
 * major.minor, [9] fuel system type (see FuelTypes), [10] model, [11..12] maximum frame size
 * (big-endian), [13..28] serial number (ASCII, zero padded). A payload of 38 bytes or more
 * carries an error code at [37].
 */
public final class FirmwareInfo {
    public final int deviceType;
    public final int hardwareVersion;
    public final int hardwareRevision;
    public final int versionMajor;
    public final int versionMinor;
    public final int versionPatch;
    public final int minAppMajor;
    public final int minAppMinor;
    public final Integer type;
    public final int model;
    public final int maxFrameSize;
    public final byte[] serial = new byte[16];

    public FirmwareInfo(byte[] payload) {
        ByteBuffer buf = ByteBuffer.wrap(payload);
        buf.position(1);
        deviceType = buf.get() & 0xFF;
        hardwareVersion = buf.get() & 0xFF;
        hardwareRevision = buf.get() & 0xFF;
        versionMajor = buf.get() & 0xFF;
        versionMinor = buf.get() & 0xFF;
        versionPatch = buf.get() & 0xFF;
        minAppMajor = buf.get() & 0xFF;
        minAppMinor = buf.get() & 0xFF;
        type = buf.get() & 0xFF;
        model = buf.get() & 0xFF;
        maxFrameSize = buf.getShort() & 0xFFFF;
        buf.get(serial);
    }

    public final String getSerialNumber() {
        int length = 0;
        while (length < serial.length && serial[length] != 0) length++;
        return new String(serial, 0, length, StandardCharsets.US_ASCII);
    }
}
