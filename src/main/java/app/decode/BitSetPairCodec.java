/*
 * Encodes a BitsetRange as four bytes: two bit-set bytes in swapped order, then start and end,
 * each scaled by 1.28 and rounded into one byte. Decoding undoes the swap and scales by 0.78125,
 * which is 1/1.28.
 */
package app.decode;

import util.MathUtil;
import app.bluetooth2.ByteUtils;
import codec.PayloadFactory.BitsetRange;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;

public final class BitSetPairCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        byte[] raw = new byte[2];
        // The first wire byte lands in raw[1] and the second in raw[0], mirroring serialize, which
        // writes raw[1] before raw[0].
        raw[1] = buf.get();
        raw[0] = buf.get();
        BitSet bits = ByteUtils.bytesToBitSetLsbFirst(raw);
        // Example: a stored 64 gives 64 × 0.78125 = 50.
        int start = (int) MathUtil.round(buf.get() * 0.78125f);
        int end = (int) MathUtil.round(buf.get() * 0.78125f);

        return new BitsetRange(bits, start, end);
    }

    @Override
    public final byte[] serialize(Object obj) {
        BitsetRange pair = (BitsetRange) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            byte[] raw = ByteUtils.bitSetToBytes(pair.bits);
            byte high = (raw.length >= 2 ? raw[1] : 0);
            dos.write(high);
            byte low = (raw.length >= 1 ? raw[0] : 0);
            dos.write(low);
            // Example: start 50 becomes round(64.0) = 64. writeByte keeps only the low eight bits.
            dos.writeByte((int) MathUtil.round(pair.start * 1.28f));
            dos.writeByte((int) MathUtil.round(pair.end * 1.28f));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
