package app.fueltype;

/**
 * The fuel system type the controller reports (FirmwareInfo.type): 0 LPG and 1 CNG on petrol
 * engines, 2 gas on diesel engines, whose load is read from the MAP pressure.
 */
public final class FuelTypes {
    public static final int LPG = 0;
    public static final int CNG = 1;
    public static final int DIESEL_MAP = 2;

    private FuelTypes() {
    }

    public static boolean isGasType(int type) {
        return type == LPG || type == CNG;
    }

    public static boolean isMapType(int type) {
        return type == DIESEL_MAP;
    }
}
