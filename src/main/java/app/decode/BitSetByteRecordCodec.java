/*
 * Packs a BitsetShortPair into two bytes and unpacks them in the same order: first one byte of the
 * bit set, then the low eight bits of the value.
 */
package app.decode;

import codec.PayloadFactory.BitsetShortPair;
import app.bluetooth2.ByteUtils;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;

public final class BitSetByteRecordCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        BitSet bits = ByteUtils.bytesToBitSetLsbFirst(new byte[]{buf.get()});
        // buf.get() is signed, so the value comes back in the range -128..127; for example, byte
        // 0xC8 reads as -56.
        short value = buf.get();
        return new BitsetShortPair(bits, value);
    }

    @Override
    public final byte[] serialize(Object obj) {
        BitsetShortPair byteBoolean = (BitsetShortPair) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            BitSet bits = byteBoolean.bits;
            short value = byteBoolean.value;
            byte[] bytes = ByteUtils.bitSetToBytes(bits);
            // Only bytes[0] is kept, so any further bytes of the converted set are not written; an
            // empty array yields 0.
            byte bit = (bytes.length >= 1 ? bytes[0] : 0);
            dos.write(bit);
            dos.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
