package app.mvp;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;
import com.squareup.leakcanary.RefWatcher;

import kotlin.jvm.internal.Intrinsics;

public abstract class LeakWatchingController extends Controller {

    public RefWatcher refWatcher;
    public boolean watchOnDestroy;

    @Override
    public final void onChangeEnded(ControllerChangeHandler changeHandler, ControllerChangeType changeType) {
        // watchOnDestroy is true only when the change type's isEnter flag is false. onDestroy
        // checks refWatcher only in that case.
        watchOnDestroy = !changeType.isEnter;
        // the ref watcher must be set once the controller is destroyed
        if (isDestroyed() && refWatcher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refWatcher");
            throw null;
        }
        if (isDestroyed()) refWatcher.watch(this);
    }

    @Override
    public void onDestroy() {
        if (watchOnDestroy && refWatcher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refWatcher");
            throw null;
        }
        if (watchOnDestroy) refWatcher.watch(this);
    }
}
