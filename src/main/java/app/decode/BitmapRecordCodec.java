/*
 * Lays out a BitsetIndex as a fixed 18-byte record: the 16-bit index big-endian in bytes 0–1, then
 * up to 16 bytes of bitmap. Deserialize reads the index and passes every remaining byte to the
 * MSB-first converter.
 */
package app.decode;

import codec.BitsetIndex;
import app.bluetooth2.ByteUtils;
import java.nio.ByteBuffer;
import java.util.BitSet;

public final class BitmapRecordCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        BitsetIndex index = (BitsetIndex) obj;
        byte[] buffer = new byte[18];
        buffer[1] = (byte) (index.index & 0xFF);
        buffer[0] = (byte) ((index.index >> 8) & 0xFF);
        BitSet indices = index.bits;
        // The size comes from length(), which is the highest set bit plus one. Anything past 16
        // bytes is cut by the arraycopy below, and unused trailing bytes of buffer stay zero.
        byte[] raw = new byte[(indices.length() + 7) / 8];
        int i = 0;
        while (i < indices.length()) {
            int next = i + 1;
            // bit i + 1 of the set is stored MSB-first at position i
            if (indices.get(next)) {
                int idx = i / 8;
                // Example: the set {1, 3} has length 4. At i = 0 this sets 0x80 and at i = 2 it
                // sets 0x20, so raw[0] = 0xA0.
                raw[idx] |= (1 << 7 - i % 8);
            }
            i = next;
        }
        System.arraycopy(raw, 0, buffer, 2, Math.min(raw.length, 16));
        return buffer;
    }

    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        short index = buf.getShort();
        byte[] bytes = new byte[buf.remaining()];
        buf.get(bytes, 0, buf.remaining());
        return new BitsetIndex(index, ByteUtils.bytesToBitSetMsbFirst(bytes));
    }
}
