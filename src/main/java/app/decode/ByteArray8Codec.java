/*
 * Copies exactly eight bytes, in order, between an array and the wire.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteArray8Codec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        byte[] array = (byte[]) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            int i = 0;
            // Only the first eight elements are written. A shorter array throws
            // ArrayIndexOutOfBoundsException, which the IOException catch does not handle.
            while (i < 8) {
                byte value = array[i];
                dos.writeByte(value);
                ++i;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; ++i) {
            byte b = data[i];
            // The mask and the cast back to byte leave the value unchanged, so this is a plain
            // copy.
            byte value = (byte) (b & 0xFF);
            array[i] = value;
        }
        return array;
    }
}
