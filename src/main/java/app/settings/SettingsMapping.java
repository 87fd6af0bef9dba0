package app.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Labels of one setting's codes: labelCodes maps a string resource id to the code it stands for,
 * in the order the labels are listed.
 */
public final class SettingsMapping {
    public final Context context;
    public final LinkedHashMap<Integer, Integer> labelCodes;

    public SettingsMapping(Context context, LinkedHashMap<Integer, Integer> labelCodes) {
        this.context = context;
        this.labelCodes = labelCodes;
    }

    /**
     * The label texts in list order.
     */
    public List<String> labels() {
        List<String> labels = new ArrayList<>(labelCodes.size());
        for (Integer stringId : labelCodes.keySet()) {
            labels.add(context.getString(stringId));
        }
        return labels;
    }

    /**
     * The label text of a code, or null when no label has that code.
     */
    public String labelFor(int code) {
        for (Map.Entry<Integer, Integer> entry : labelCodes.entrySet()) {
            if (entry.getValue() == code) {
                return context.getString(entry.getKey());
            }
        }
        return null;
    }
}
