/*
 * Reports whether a showcase id is marked as shown in a private preferences file. While savedId
 * stays -1, it returns false without reading preferences.
 */
package app.showcase;

import android.content.Context;

import com.mirerio.stagfuel.activity.MainActivity;

public final class SeenTracker {
    public final Context context;
    public long savedId = -1;

    public SeenTracker(MainActivity activity) {
        context = activity;
    }

    public final boolean hasBeenShown() {
        return savedId != -1
                && context
                .getSharedPreferences("showcase_internal", Context.MODE_PRIVATE)
                .getBoolean("hasShot" + savedId, false);
    }
}
