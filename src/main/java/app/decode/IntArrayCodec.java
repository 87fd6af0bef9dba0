/*
 * Packs eight ints into eight bytes at one tenth of their value, and multiplies by ten on read, so
 * results are multiples of ten.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IntArrayCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        int[] array = (int[]) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            int i = 0;
            while (i < 8) {
                int value = array[i];
                float scaled = 0.1f * value;
                // The float is truncated toward zero: 57 gives 5.7, then 5, which reads back as
                // 50.
                byte packed = (byte) scaled;
                dos.writeByte(packed);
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
            // Bytes are signed, so decoded values lie in the range -1280..1270.
            int value = data[i];
            int scaled = value * 10;
            array[i] = scaled;
        }
        return array;
    }
}
