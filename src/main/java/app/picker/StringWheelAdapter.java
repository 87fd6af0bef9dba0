package app.picker;

import android.content.Context;

/**
 * Wheel adapter over a fixed array: each item shows as the text of its element.
 */
public class StringWheelAdapter<T> {
    public final Context context;
    public final T[] items;

    public StringWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            return item != null ? item.toString() : null;
        }
        return null;
    }
}
