/*
 * Encodes a BitsetByteRange as eight bytes: a zero byte, a flag byte, the start short, length and
 * stride each scaled by 1.28 into one byte, and two zero bytes. The flag byte holds bits 0–3 of
 * the bit set in its low nibble and the four low bits of tag, reversed, in its high nibble.
 * Deserialize reads the first six bytes and undoes both packings.
 */
package app.decode;

import util.MathUtil;
import app.bluetooth2.ByteUtils;
import codec.PayloadFactory.BitsetByteRange;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;

public final class StatusRecordCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        // Swap order for bitset parsing
        byte[] raw = new byte[2];
        raw[1] = buf.get();
        raw[0] = buf.get();
        // Keeps the flag byte's high nibble. The three swaps below reverse all eight bits, which
        // moves it into the low nibble, with bit 7 becoming bit 0.
        byte reversedBits = (byte) (raw[0] & 0xF0);
        // Swap nibbles
        reversedBits = (byte) (((reversedBits & 0x0F) << 4) | ((reversedBits & 0xF0) >> 4));
        // Swap bit pairs
        reversedBits = (byte) (((reversedBits & 0x33) << 2) | ((reversedBits & 0xCC) >> 2));
        // Swap adjacent bits
        reversedBits = (byte) (((reversedBits & 0x55) << 1) | ((reversedBits & 0xAA) >> 1));
        // Clears the tag bits so that only bits 0–3 remain for the bit set.
        raw[0] = (byte) (raw[0] & 0x0F);
        BitSet bitSet = ByteUtils.bytesToBitSetLsbFirst(raw);
        short start = buf.getShort();
        // Example: a stored 64 gives 64 × 0.78125 = 50.
        int duration = (int) MathUtil.round(buf.get() * 0.78125f);
        int delay = (int) MathUtil.round(buf.get() * 0.78125f);

        return new BitsetByteRange(bitSet, start, duration, delay, reversedBits);
    }

    @Override
    public final byte[] serialize(Object obj) {
        BitsetByteRange range = (BitsetByteRange) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.write(0);
            byte flags = 0;
            byte bit = 0;
            while (bit < 4) {
                if (range.bits.get(bit)) {
                    flags = (byte) (flags | (1 << bit));
                }
                bit = (byte) (bit + 1);
            }
            byte position = 4;
            while (position <= 7) {
                // Shifts tag so that bit (position − 4) is tested; tag bit 0 maps to 0x80 and tag
                // bit 3 maps to 0x10.
                byte shifted = (byte) (range.tag >> (position - 4));
                if ((shifted & 1) == 1) {
                    // tag bits go into the high nibble in reverse order
                    switch (position) {
                        case 4: {
                            flags = (byte) (flags | 0x80);
                            break;
                        }
                        case 5: {
                            flags = (byte) (flags | 0x40);
                            break;
                        }
                        case 6: {
                            flags = (byte) (flags | 0x20);
                            break;
                        }
                        case 7: {
                            flags = (byte) (flags | 0x10);
                            break;
                        }
                    }
                }
                position = (byte) (position + 1);
            }
            // Example: bits {0, 2} with tag 3 give 0x05 | 0x80 | 0x40 = 0xC5. Decoding that yields
            // reversedBits 0x03 and a low nibble of 0x05.
            dos.write(flags);
            dos.writeShort(range.start);
            short scaledLength = (short) MathUtil.round(range.length * 1.28f);
            dos.writeByte(scaledLength);
            short scaledStride = (short) MathUtil.round(range.stride * 1.28f);
            dos.writeByte(scaledStride);
            // The two trailing zero bytes pad the record to eight bytes; deserialize does not read
            // them.
            dos.writeByte(0);
            dos.writeByte(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
