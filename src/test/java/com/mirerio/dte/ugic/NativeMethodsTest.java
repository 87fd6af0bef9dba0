package com.mirerio.dte.ugic;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import stub.controller.StandInController;

public class NativeMethodsTest {

    @Test
    public void decodesTheControllersObdDataFrame() {
        System.loadLibrary("UgicLib");
        StandInController controller = new StandInController(
                new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
        controller.respond(new byte[]{(byte) 0xAC, 0, 0, 4, 0, 0, 0x5A, 0x0A});
        // OBD data (code 105), param 1: the data records; sum 0x5A + 0x03 + 0x69 + 0x01 = 0xC7.
        byte[] reply = controller.respond(new byte[]{0x5A, 0, 0, 3, 105, 1, (byte) 0xC7});
        byte[] payload = Arrays.copyOfRange(reply, 6, reply.length - 1);

        long tparam = NativeMethods.CreateTParams();
        try {
            assertEquals(0, NativeMethods.LoadFrame(payload, tparam));
            assertEquals(7, NativeMethods.GetCount(tparam));
            int rpm = -1;
            for (int i = 0; i < NativeMethods.GetCount(tparam); i++) {
                if (NativeMethods.GetPidHex(i, tparam).startsWith("0C")) {
                    rpm = i;
                }
            }
            assertEquals("0C 27 10", NativeMethods.GetPidHex(rpm, tparam));
            assertEquals("Engine speed [rpm]", NativeMethods.GetDescription(rpm, tparam));
            assertEquals("2500", NativeMethods.GetValue(rpm, tparam));
            assertEquals(2500.0, NativeMethods.GetValueDoubleForOsc(rpm, tparam), 0.0);
        } finally {
            NativeMethods.DeleteTParams(tparam);
        }
    }
}
