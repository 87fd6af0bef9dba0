package app.util;

import java.util.HashMap;

/**
 * A fixed lookup table filled once in a static block, e.g. OBD PID code -> ObdPid.
 */
public final class LookupMap<K, V> extends HashMap<K, V> {
}
