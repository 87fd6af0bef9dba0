/*
 * Packs a ByteTriple into two bytes: first goes in the low nibble and second in the high nibble of
 * byte 0, and third becomes byte 1.
 */
package app.decode;

import codec.PayloadFactory.ByteTriple;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NibblePairCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        byte first = data[0];
        byte second = data[1];

        int low = first & 0x0F;
        // Masking with 0xF0 before the shift drops the sign extension, so high is always 0..15.
        // For example, 0xA3 yields low 3 and high 10.
        int high = (first & 0xF0) >> 4;

        return new ByteTriple((byte) (low & 0xFF), (byte) high, second);
    }

    @Override
    public final byte[] serialize(Object obj) {
        ByteTriple triple = (ByteTriple) obj;

        // Values above 15 lose their upper bits.
        int packed = (triple.first & 0x0F) | ((triple.second << 4) & 0xF0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeByte((byte) packed);
            dos.writeByte(triple.third);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out.toByteArray();
    }
}
