/*
 * An immutable pairing of an int index with a BitSet; the BitSet is kept by reference, not copied.
 */
package codec;

import java.util.BitSet;

public final class BitsetIndex {
    public final int index;
    public final BitSet bits;

    public BitsetIndex(int index, BitSet bits) {
        this.index = index;
        this.bits  = bits;
    }
}
