package app.fuel;

/**
 * Holds the system-flag reader of the connected model; replaced when a controller initialises.
 */
public final class FlagHolder {
    public FeatureFlag current;

    public FlagHolder(FeatureFlag current) {
        this.current = current;
    }
}
