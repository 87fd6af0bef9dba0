package app.frame;

/**
 * A mutable one-byte number: a command's reply priority, a setter or parameter id, or a running
 * count while frames are built. value holds 0..255 after normalize/update.
 */
public final class CommandFrame {
    public short value;

    public CommandFrame(int value) {
        this.value = (short) value;
        normalize();
    }

    /** Wraps value into 0..255, as a byte on the wire would. */
    public final void normalize() {
        this.value = (short) (this.value & 0xFF);
    }

    /** Same as normalize. */
    public final void update() {
        normalize();
    }
}
