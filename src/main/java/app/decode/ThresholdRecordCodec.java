/*
 * Encodes a RangeSpec as twelve bytes: start, end, width, length and limit as big-endian shorts in
 * bytes 0–9, stride in byte 10, and the first bit-set byte in byte 11.
 */
package app.decode;

import codec.PayloadFactory.RangeSpec;
import app.bluetooth2.ByteUtils;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;

public final class ThresholdRecordCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        // The bit-set byte is taken straight from data[11] before the buffer reads the shorts, so
        // data needs at least twelve bytes.
        BitSet bits = ByteUtils.bytesToBitSetLsbFirst(new byte[]{data[11]});
        short start = buf.getShort();
        short end = buf.getShort();
        short width = buf.getShort();
        short length = buf.getShort();
        short limit = buf.getShort();
        byte stride = buf.get();

        return new RangeSpec(bits, start, end, width, length, limit, stride);
    }

    @Override
    public final byte[] serialize(Object obj) {
        RangeSpec spec = (RangeSpec) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            byte[] bytes = ByteUtils.bitSetToBytes(spec.bits);
            dos.writeShort(spec.start);
            dos.writeShort(spec.end);
            dos.writeShort(spec.width);
            dos.writeShort(spec.length);
            dos.writeShort(spec.limit);
            dos.writeByte(spec.stride);
            // Only bytes[0] is written, and it is written last. Later bytes of the converted set
            // are dropped, and an empty set writes 0.
            byte first = (bytes.length >= 1 ? bytes[0] : 0);
            dos.write(first);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
