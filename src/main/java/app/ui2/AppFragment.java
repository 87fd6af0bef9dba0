/*
 * Shared fragment created lazily once, using double-checked locking on the class; the volatile
 * field makes the finished instance visible to all threads. Each instance builds its own
 * AppHelper.
 */
package app.ui2;

import androidx.fragment.app.Fragment;

public final class AppFragment extends Fragment {
    public static volatile AppFragment instance;
    public final AppHelper helper;

    public AppFragment() {
        this.helper = new AppHelper();
    }

    public static AppFragment getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppFragment.class) {
            if (instance == null) {
                instance = new AppFragment();
            }
        }
        return instance;
    }
}
