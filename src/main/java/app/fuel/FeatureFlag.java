package app.fuel;

import java.util.BitSet;

/**
 * The controller's system flags (PID_FLAGI_SYSTEMOWE_NEW): rawFlags as read, bits one per set
 * bit. Which bit means what depends on the model, so the base class knows no bit and reports every
 * flag false; ParamFlags maps them per model variant.
 */
public class FeatureFlag implements ParamReader {
    public long rawFlags;
    public BitSet bits = new BitSet();

    public final boolean isSet(int bit) {
        return bits.get(bit);
    }

    @Override
    public void close() {
    }

    public boolean firstFlag() {
        return false;
    }

    public boolean secondFlag() {
        return false;
    }

    public boolean thirdFlag() {
        return false;
    }

    public boolean fourthFlag() {
        return false;
    }

    public boolean extendedFlag() {
        return false;
    }

    public boolean conditionalFlag() {
        return false;
    }

    /** Active gas errors present. */
    public final boolean hasActiveErrors() {
        return firstFlag();
    }

    /** Stored gas errors present. */
    public final boolean hasStoredErrors() {
        return secondFlag();
    }

    /** The error list changed since it was read. */
    public final boolean hasErrorsChanged() {
        return thirdFlag();
    }

    /** The controller's settings changed, so they are read again. */
    public final boolean hasSettersChanged() {
        return fourthFlag();
    }

    /** The parameter set changed, so it is subscribed again. */
    public final boolean needsParamValues() {
        return extendedFlag();
    }

    /** The car runs on gas, so the usage timer runs. */
    public final boolean isTimerRunning() {
        return conditionalFlag();
    }

    /** Same as isTimerRunning, as the GPS distance counter asks it. */
    public final boolean isEnabled() {
        return conditionalFlag();
    }
}
