package app.main;

import app.dialog.LifecycleStage;

import com.mirerio.stagfuel.activity.MainActivity;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Holds the current MainActivity weakly and relays its lifecycle stages.
 */
public final class ActivityHost implements app.dialog.ActivityHost {

    public final PublishSubject<LifecycleStage> subject = PublishSubject.create();
    public WeakReference<MainActivity> activityRef;

    public final Observable<LifecycleStage> asObservable() {
        return subject.hide();
    }

    @Override
    public final Observable getDispatcher() {
        return asObservable();
    }

    public final MainActivity currentActivity() {
        WeakReference<MainActivity> ref = this.activityRef;
        return ref != null ? ref.get() : null;
    }

    public final MainActivity current() {
        return currentActivity();
    }

    @Override
    public final MainActivity getActivity() {
        return currentActivity();
    }
}
