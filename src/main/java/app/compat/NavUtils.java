/*
 * Resolves an activity's parent for up navigation. getParentIntent prefers the platform's
 * getParentActivityIntent and otherwise builds an intent from the manifest name that
 * getParentActivityName finds. That name comes from the parentActivityName attribute first, then
 * from the android.support.PARENT_ACTIVITY meta-data.
 */
package app.compat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class NavUtils {
    public static Intent getParentIntent(Activity activity) {
        String parentName;
        Intent parentIntent = activity.getParentActivityIntent();
        if (parentIntent != null) {
            return parentIntent;
        }
        try {
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            // A missing manifest entry for the activity itself is rethrown unchecked, while a
            // missing entry for the parent below only yields null.
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        ComponentName parentComponent = new ComponentName(activity, parentName);
        try {
            String grandparentName = getParentActivityName(activity, parentComponent);
            // A parent with no parent of its own gets a main-activity intent (ACTION_MAIN with
            // CATEGORY_LAUNCHER); any other parent gets a plain component intent.
            if (grandparentName == null) {
                return Intent.makeMainActivity(parentComponent);
            }
            return new Intent().setComponent(parentComponent);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String data;
        PackageManager pm = context.getPackageManager();
        // meta-data, disabled components included
        ActivityInfo info = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS);
        if (info.parentActivityName != null) {
            return info.parentActivityName;
        }
        Bundle bundle = info.metaData;
        if (bundle == null) {
            return null;
        }
        data = bundle.getString("android.support.PARENT_ACTIVITY");
        if (data == null) {
            return null;
        }
        // A leading dot makes the name relative to the package: package app.sample with meta-data
        // ".Home" gives "app.sample.Home".
        if (data.charAt(0) == '.') {
            data = context.getPackageName() + data;
        }
        return data;
    }
}
