/*
 * Shares lifecycle stages and a weakly held main activity with dialog presenters; stages pushed
 * into the subject reach only current subscribers, and the activity reference yields null once it
 * is unset or collected.
 */
package app.main;

import app.dialog.LifecycleStage;

import com.mirerio.stagfuel.activity.MainActivity;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public final class MainActivityHost implements app.dialog.ActivityHost {

    public final PublishSubject<LifecycleStage> subject = PublishSubject.create();
    public WeakReference<MainActivity> activityRef;

    public final Observable<LifecycleStage> asObservable() {
        // hide() exposes the stream without letting callers push stages into it.
        return subject.hide();
    }

    @Override
    public final Observable getDispatcher() {
        return subject.hide();
    }

    public final MainActivity currentActivity() {
        var ref = this.activityRef;
        return ref != null ? ref.get() : null;
    }

    @Override
    public final MainActivity getActivity() {
        return currentActivity();
    }
}
