package app.main;

import app.dialog.LifecycleStage;

import com.mirerio.stagfuel.activity.MainActivity;

import java.lang.ref.WeakReference;

import u4.m_2;

/**
 * The activity is held weakly, so this host never keeps a finished activity alive.
 */
public final class MainActivityHost implements app.dialog.ActivityHost {

    public final d5.b_2<LifecycleStage> subject = new d5.b_2<>();
    public WeakReference<MainActivity> activityRef;

    @Override
    public final m_2 asObservable() {
        return new m_2<>(subject);
    }

    public final MainActivity currentActivity() {
        // Null when no activity was ever set or it has been collected.
        var ref = this.activityRef;
        return ref != null ? ref.get() : null;
    }

    @Override
    public final MainActivity getActivity() {
        return currentActivity();
    }
}
