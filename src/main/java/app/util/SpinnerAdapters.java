package app.util;

import android.widget.ArrayAdapter;

import java.util.Collection;
import java.util.Map;

/**
 * Spinner helpers of the settings screens.
 */
public final class SpinnerAdapters {
    private SpinnerAdapters() {
    }

    /**
     * Replaces the adapter's items with the values, in their iteration order.
     */
    public static <T> void populateAdapter(Collection<? extends T> values, ArrayAdapter<T> adapter) {
        adapter.clear();
        adapter.addAll(values);
    }

    /**
     * The adapter position of the item stored under key value, or -1 when the key or its item is
     * missing.
     */
    public static <T> int findPosition(int value, Map<Integer, ? extends T> labels, ArrayAdapter<T> adapter) {
        T item = labels.get(value);
        return item == null ? -1 : adapter.getPosition(item);
    }
}
