/*
 * Converts a BitSet to exactly four bytes and back. Deserialize reads the bytes last to first and
 * expands each one, least significant bit first, into bit positions 0..31.
 */
package app.decode;

import app.bluetooth2.ByteUtils;
import java.util.Arrays;
import java.util.BitSet;

public final class BitSetCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        BitSet bitSet = (BitSet) obj;
        byte[] raw = ByteUtils.bitSetToBytes(bitSet);
        // copyOf pads with zeros or drops everything past four bytes, so the output length is
        // always four.
        byte[] trimmed = Arrays.copyOf(raw, 4);
        ByteUtils.reverseBytes(trimmed);
        return trimmed;
    }

    @Override
    public final Object deserialize(byte[] data) {
        BitSet bitSets = new BitSet();
        byte[] bytes = {data[3], data[2], data[1], data[0]};
        for (int i = 0; i < 4; ++i) {
            byte b = bytes[i];
            int offset = 0;
            while (offset < 8) {
                // Example: data {0,0,0,0x05} puts 0x05 in bytes[0], which sets bits 0 and 2.
                bitSets.set((i * 8) + offset, (b & 1) == 1);
                b = (byte) (b >> 1);
                ++offset;
            }
        }
        return bitSets;
    }
}
