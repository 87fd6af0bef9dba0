package app.model;

/**
 * Controller models (FirmwareInfo.model) by the layout of their system flags: basic models use
 * ParamFlags variant 0, extended ones variant 1, any other model variant 2.
 */
public final class ModelUtils {
    public static final int MODEL_BASIC = 1;
    public static final int MODEL_EXTENDED = 2;

    private ModelUtils() {
    }

    public static boolean isBasicModel(int model) {
        return model == MODEL_BASIC;
    }

    public static boolean isExtendedModel(int model) {
        return model == MODEL_EXTENDED;
    }
}
