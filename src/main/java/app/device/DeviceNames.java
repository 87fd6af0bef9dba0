/*
 * Maps each supported controller type number to its name string resource. Types not listed, such
 * as 34 and 35, get null from NAME_RES.get.
 */
package app.device;

import com.mirerio.stagfuel.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Name string of each supported controller type (FirmwareInfo.deviceType), the types
 * SupportedDeviceTypesProvider lists.
 */
public final class DeviceNames {
    public static final Map<Integer, Integer> NAME_RES;

    static {
        // A LinkedHashMap keeps insertion order, so iteration runs from 30 to 39.
        Map<Integer, Integer> names = new LinkedHashMap<>();
        names.put(30, R.string.device_type_30);
        names.put(31, R.string.device_type_31);
        names.put(32, R.string.device_type_32);
        names.put(33, R.string.device_type_33);
        names.put(36, R.string.device_type_36);
        names.put(37, R.string.device_type_37);
        names.put(38, R.string.device_type_38);
        names.put(39, R.string.device_type_39);
        // A read-only view: put or remove on NAME_RES throws UnsupportedOperationException.
        NAME_RES = Collections.unmodifiableMap(names);
    }
}
