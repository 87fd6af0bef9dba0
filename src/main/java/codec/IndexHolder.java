/*
 * An immutable holder for a single int index, with no behaviour beyond construction.
 */
package codec;

public final class IndexHolder {
    public final int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
