package stub.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class StandInControllerTest {

    @Test
    public void answersConnectThenParameterValueWithSessionMarkerAndChecksum() {
        StandInController controller = new StandInController(
                new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());

        // Connect, by hand: marker 0xAC, 0, length 4 (1 payload byte + 3), code 0, param 0,
        // payload the session marker 0x5A, sum 0xAC + 0x04 + 0x5A = 0x10A -> 0x0A.
        byte[] connect = {(byte) 0xAC, 0, 0, 4, 0, 0, 0x5A, 0x0A};
        byte[] info = controller.respond(connect);
        assertEquals(0x5A, info[0]);
        assertEquals(0, info[4]);
        assertEquals(1, info[6]);   // application mode
        assertEquals(30, info[7]);  // device type, one of the app's supported types
        assertEquals(sum(info), info[info.length - 1]);

        // Parameter 3 (PidKey.PID_OBROTY_SILNIKA, 2 bytes): code 16, param 3, no payload;
        // sum 0x5A + 0x03 + 0x10 + 0x03 = 0x70.
        byte[] request = {0x5A, 0, 0, 3, 16, 3, 0x70};
        byte[] reply = controller.respond(request);
        // 2500 = 0x09C4; sum 0x5A + 0x05 + 0x10 + 0x03 + 0x09 + 0xC4 = 0x13F -> 0x3F.
        assertArrayEquals(new byte[]{0x5A, 0, 0, 5, 16, 3, 0x09, (byte) 0xC4, 0x3F}, reply);
    }

    @Test
    public void answersBadChecksumWithRetryableError() {
        StandInController controller = new StandInController(
                new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
        byte[] reply = controller.respond(new byte[]{(byte) 0xAC, 0, 0, 4, 0, 0, 0x5A, 0x0B});
        assertEquals(StandInController.ERROR_CHECKSUM, reply[4]);
        assertEquals(sum(reply), reply[reply.length - 1]);
    }

    @Test
    public void streamThreadAnswersFramesSplitAcrossReads() throws Exception {
        java.io.PipedOutputStream appOut = new java.io.PipedOutputStream();
        java.io.PipedInputStream deviceIn = new java.io.PipedInputStream(appOut);
        java.io.PipedInputStream appIn = new java.io.PipedInputStream();
        java.io.PipedOutputStream deviceOut = new java.io.PipedOutputStream(appIn);
        StandInController controller = new StandInController(deviceIn, deviceOut);
        controller.start();
        try {
            appOut.write(new byte[]{(byte) 0xAC, 0, 0, 4});
            appOut.flush();
            Thread.sleep(50);
            appOut.write(new byte[]{0, 0, 0x5A, 0x0A});
            appOut.flush();
            byte[] header = new byte[4];
            readFully(appIn, header);
            int length = (header[2] & 0xFF) << 8 | (header[3] & 0xFF);
            byte[] rest = new byte[length];
            readFully(appIn, rest);
            assertEquals(0x5A, header[0]);
            assertEquals(0, rest[0]);
        } finally {
            controller.stop();
        }
    }

    private static void readFully(java.io.InputStream in, byte[] into) throws java.io.IOException {
        int off = 0;
        while (off < into.length) {
            int n = in.read(into, off, into.length - off);
            if (n < 0) throw new java.io.EOFException();
            off += n;
        }
    }

    private static byte sum(byte[] frame) {
        byte s = 0;
        for (int i = 0; i < frame.length - 1; i++) s += frame[i];
        return s;
    }
}
