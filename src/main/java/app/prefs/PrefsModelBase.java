package app.prefs;

/**
 * Subclasses pick the mode through their super call.
 */
public class PrefsModelBase {
    public String name;

    // Only mode 1 leaves the name unset
    public PrefsModelBase(int mode) {
        if (mode != 1) {
            name = "";
        }
    }
}
