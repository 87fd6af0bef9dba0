/*
 * Opens the app's Bluetooth port on a Robolectric adapter with one bonded device, wires the
 * socket's streams to a StandInController and exchanges frames through it. A connect request gets
 * a reply carrying the firmware info, and a frame with a corrupted checksum draws an error reply.
 * readFrame reassembles one whole frame from however many reads it takes.
 */
package app.bluetooth3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import app.decode.Command;
import app.device.Packet;
import app.device.RandomMarker;
import app.firmware.FirmwareInfo;
import stub.controller.StandInController;

/**
 * Job 61 (transport and framing) with job 7's firmware info: the app's Bluetooth port on a bonded
 * Robolectric device whose socket streams are the stand-in controller's.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTransportTest {

    @Test
    public void connectRequestOverBluetoothSocketAnswersFirmwareInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bonded = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));

        // The device supplier returns the first bonded device, here the only one.
        AndroidBluetoothSocket port = new AndroidBluetoothSocket(() -> adapter.getBondedDevices().iterator().next(), adapter);
        port.open();
        assertTrue(port.isOpen());
        ShadowBluetoothSocket socket = shadowOf(port.socket);
        // The controller reads what the port writes from the output sink and answers through the
        // input feeder, so the port's reads return its replies.
        StandInController controller = new StandInController(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        controller.start();
        try {
            RandomMarker marker = new RandomMarker();
            port.write(new Packet(marker, Command.POLECENIE_POLACZ, (byte) 0, new byte[]{marker.getMarker()}).getRawBytes());
            Packet reply = new Packet(marker, readFrame(port));
            assertTrue(reply.isChecksumValid());
            // The reply must echo the marker that the request was sent with.
            assertEquals(marker.getMarker(), reply.getRawBytes()[0]);
            assertEquals(0, reply.getCommandCode());
            FirmwareInfo info = new FirmwareInfo(reply.getPayload());
            assertEquals(controller.deviceType, info.deviceType);
            assertEquals(controller.maxFrameSize, info.maxFrameSize);
            assertEquals(controller.serialNumber, info.getSerialNumber());

            // A frame broken on the way: the stand-in asks for a resend with error code 0xF5.
            byte[] broken = new Packet(marker, Command.POLECENIE_WYSLIJ_WARTOSC_PARAMETRU, (byte) 3).getRawBytes();
            // The last byte is the checksum, so flipping only its lowest bit invalidates the
            // frame.
            broken[broken.length - 1] ^= 0x01;
            assertFalse(new Packet(marker, broken).isChecksumValid());
            port.write(broken);
            Packet error = new Packet(marker, readFrame(port));
            assertEquals(StandInController.ERROR_CHECKSUM, error.getCommandCode());
        } finally {
            controller.stop();
            port.close();
        }
    }

    /** Reads one frame: 4 header bytes, then length (payload + 3) more. */
    private static byte[] readFrame(AndroidBluetoothSocket port) {
        byte[] frame = new byte[2048];
        int have = 0;
        byte[] chunk = new byte[2048];
        // Keeps reading until the four header bytes are in, then until the total reaches the
        // length from bytes 2 and 3 plus those four; a length field of 0x0005 needs 9 bytes.
        while (have < 4 || have < (((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF)) + 4) {
            int n = port.read(chunk);
            if (n < 0) throw new AssertionError("stream ended");
            System.arraycopy(chunk, 0, frame, have, n);
            have += n;
        }
        // Trims the buffer to the frame's own size, so bytes read past its end are dropped.
        return Arrays.copyOf(frame, (((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF)) + 4);
    }
}
