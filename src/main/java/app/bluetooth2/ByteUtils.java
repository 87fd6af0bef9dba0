/*
 * Static helpers for byte arrays and bit sets: hex formatting, unpacking bytes into BitSets in two
 * bit orders, packing a BitSet back into bytes, in-place reversal, a reverse map lookup and
 * rounding. FirmwareCheckHandler uses the LSB-first unpacking to turn a payload into the set of
 * active PIDs.
 */
package app.bluetooth2;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class ByteUtils {
    public static String toHexString(byte... bArr) {
        StringBuilder sb = new StringBuilder(bArr.length * 3);
        for (int i = 0; i < bArr.length - 0; i++) {
            // Each byte becomes two lowercase hex digits plus a space, so the result ends in a
            // space; for example {0x0A, 0xFF} gives "0a ff ".
            sb.append(String.format("%02x ", Byte.valueOf(bArr[0 + i])));
        }
        return sb.toString();
    }

    public static BitSet bytesToBitSetLsbFirst(byte[] data) {
        int bitIndex;
        boolean value;
        // Bit 8*i+j holds bit j of byte i, counting from the least significant; for example byte
        // 0x05 at index 1 sets bits 8 and 10.
        BitSet bits = new BitSet(data.length << 3);
        for (int byteIndex = 0; byteIndex < data.length; byteIndex++) {
            byte current = data[byteIndex];
            for (int j = 0; j < 8; j++) {
                if ((current & 1) == 1) {
                    value = true;
                } else {
                    value = false;
                }

                bitIndex = (byteIndex << 3) + j;
                bits.set(bitIndex, value);
                // Shifting a negative byte copies the sign bit in, but only eight shifts happen,
                // so each original bit is still read exactly once.
                current >>= 1;
            }
        }
        return bits;
    }

    public static BitSet bytesToBitSetMsbFirst(byte[] data) {
        boolean value;
        int bitIndex;
        BitSet bits = new BitSet(data.length << 3);
        for (int byteIndex = 0; byteIndex < data.length; byteIndex++) {
            byte current = data[byteIndex];
            // The least significant bit lands at 8*i+8 and the most significant at 8*i+1, so byte
            // i covers indexes 8*i+1 to 8*i+8 and index 0 is never set.
            for (int j = 7; j >= 0; j--) {
                if ((current & 1) == 1) {
                    value = true;
                } else {
                    value = false;
                }

                bitIndex = j + 1 + (byteIndex << 3);
                bits.set(bitIndex, value);
                current >>= 1;
            }
        }
        return bits;
    }

    public static Object findKeyByValue(TreeMap treeMap, Object value) {
        Iterator<Map.Entry> iterator = treeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            // Returns the key of the first match in ascending key order, or null when no value
            // matches; a null value stored in the map makes equals throw.
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static void reverseBytes(byte[] bytes) {
        byte swap = 0;
        // With an odd length the middle byte stays in place; length 5 swaps indexes 0 with 4 and 1
        // with 3.
        for (int i = 0; i < bytes.length / 2; i++) {
            swap = bytes[i];
            bytes[i] = bytes[(bytes.length - 1) - i];
            bytes[(bytes.length - 1) - i] = swap;
        }
    }

    public static float roundHalfAway(float value) {
        float rounded;
        double d = value;

        // Rounds halves away from zero: 2.5 becomes 3.0 and -2.5 becomes -3.0. The results of the
        // Double.isNaN calls are not used.
        if (value >= 0.0f) {
            Double.isNaN(d);
            rounded = (float) Math.floor(d + 0.5d);
        } else {
            Double.isNaN(d);
            rounded = (float) Math.ceil(d - 0.5d);
        }
        return rounded;
    }

    public static byte[] bitSetToBytes(BitSet bitSet) {
        int byteIndex;
        // Bit 0 goes to the least significant bit of the last byte, so the array is big-endian;
        // bits {0, 9} give length 10, size 2, and bytes {0x02, 0x01}. An empty BitSet gives an
        // empty array.
        int size = (bitSet.length() + 7) / 8;
        byte[] bytes = new byte[size];
        for (int bit = 0; bit < bitSet.length(); bit++) {
            if (bitSet.get(bit)) {
                byteIndex = size - (bit / 8) - 1;
                bytes[byteIndex] = (byte) (bytes[byteIndex] | (1 << (bit % 8)));
            }
        }
        return bytes;
    }
}
