package app.mvp;

import com.bluelinelabs.conductor.ControllerChangeHandler;

import h3.c_2;

public abstract class LeakWatchingController extends c_2 {

    public e4.b_2 refWatcher;
    public boolean watchOnDestroy;

    @Override
    public final void onChangeEnded(ControllerChangeHandler changeHandler, e3.d_2 changeType) {
        // watchOnDestroy is true only when the change type's c flag is false. onDestroy checks
        // refWatcher only in that case.
        watchOnDestroy = !changeType.c;
        // the ref watcher must be set once the controller is destroyed
        if (g && refWatcher == null) {
            o5.b_2.f("refWatcher");
            throw null;
        }
    }

    @Override
    public void onDestroy() {
        if (watchOnDestroy && refWatcher == null) {
            o5.b_2.f("refWatcher");
            throw null;
        }
    }
}
