/*
 * Maps each named flag query onto a bit index chosen by the variant given at construction, then
 * asks the inherited isSet for that index. Variants 0 and 1 differ only for extendedFlag and
 * conditionalFlag; the other queries use the fixed indices 0 to 3.
 */
package app.fuel;

public final class ParamFlags extends FeatureFlag {
    public final int variant;
    public ParamFlags(int variant) {
        this.variant = variant;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean extendedFlag() {
        // Variant 0 uses index 9; any other variant uses 6.
        switch(variant) {
            case 0: return isSet(9);
            case 1: return isSet(6);
            default: return isSet(6);
        }
    }

    @Override
    public boolean firstFlag() {
        switch(variant) {
            case 0: return isSet(0);
            case 1: return isSet(0);
            default: return isSet(0);
        }
    }

    @Override
    public boolean conditionalFlag() {
        switch(variant) {
            case 0: return isSet(8);
            case 1: return isSet(20);
            // Variants other than 0 and 1 never report this flag.
            default: return false;
        }
    }

    @Override
    public boolean secondFlag() {
        switch(variant) {
            case 0: return isSet(1);
            case 1: return isSet(1);
            default: return isSet(1);
        }
    }

    @Override
    public boolean thirdFlag() {
        switch(variant) {
            case 0: return isSet(2);
            case 1: return isSet(2);
            default: return isSet(2);
        }
    }

    @Override
    public boolean fourthFlag() {
        switch(variant) {
            case 0: return isSet(3);
            case 1: return isSet(3);
            default: return isSet(3);
        }
    }
}
