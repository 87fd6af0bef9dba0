/*
 * Packs eight ints into eight bytes, each scaled by 1.28, shifted down by 128 and rounded.
 * Decoding shifts back by 128 and scales by 0.78125, which is 1/1.28.
 */
package app.decode;

import util.MathUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class OffsetIntArrayCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] array = (int[]) obj;
        DataOutputStream dos = new DataOutputStream(out);
        try {
            int i = 0;
            while (i < 8) {
                int value = array[i];
                float scaled = value * 1.28f;
                float minus = scaled - 128f;
                float rounded = MathUtil.round(minus);
                // Example: 50 gives 64 − 128 = −64, which is written as 0xC0.
                byte writing = (byte) rounded;
                dos.writeByte(writing);
                ++i;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        int[] array = new int[8];
        for (int i = 0; i < 8; ++i) {
            int raw = data[i];
            // Adding or subtracting 128 flips the sign bit of the byte. For example, −64 becomes
            // 64, and 64 × 0.78125 = 50.
            int shifted = (raw >= 0 ? raw - 128 : raw + 128);
            float scaled = shifted * 0.78125f;
            int value = Float.valueOf(MathUtil.round(scaled)).intValue();
            array[i] = value;
        }
        return array;
    }
}
