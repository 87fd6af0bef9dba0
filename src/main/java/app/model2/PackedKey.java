/*
 * Mutable value object whose equality and hash both cover all five fields, so two keys match only
 * when type, index, count, flags and enabled all agree.
 */
package app.model2;

public final class PackedKey {
    public short index = 0;
    public short count = 0;
    public byte type = 0;
    public short flags = 0;

    public boolean enabled;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || obj.getClass() != PackedKey.class)
            return false;

        PackedKey key = (PackedKey) obj;

        if (type != key.type) return false;
        if (index != key.index) return false;
        if (count != key.count) return false;
        if (flags != key.flags) return false;
        return (enabled == key.enabled);
    }

    @Override
    public int hashCode() {
        // Fields are public and mutable; changing one after storing the key in a hash collection
        // changes its hash.
        int result = type;
        result = 31 * result + index;
        result = 31 * result + count;
        result = 31 * result + flags;
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
