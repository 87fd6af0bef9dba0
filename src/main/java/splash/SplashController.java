package splash;

import android.app.Activity;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.ui.controller.splash.SplashView;
import com.bluelinelabs.conductor.d_2;

import annotations.Layout;
import checks.Preconditions;
import collections.ArrayCollection;
import app.device.ResponseDecoder;
import disposal.Disposables;
import app.obd.protocol.UiActionHandler;
import host.ActivityHost;
import app.mvp.BaseView;
import app.mvp.Presenter;
import app.mvp.PresenterController;
import navigation.ChangeType;
import observers.ActionObserver;
import operators.IterableSource;
import operators.ResultDelay;
import operators.ResultMapping;
import operators.ResultMerge;
import operators.ResultTransform;
import app.presenter.PresenterTaskQueue;
import rx.Flow;
import rx.ResultSingle;
import rx.Streams;
import app.lazy.LazyHolders;
import app.handler.ActionHandler;
import app.handler.PictureCache;
import toolbar.ToolbarOwner;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@Layout(R.layout.controller_splash)
public final class SplashController extends PresenterController<SplashController.SplashPresenter, SplashView> {
    public ToolbarOwner toolbarOwner;

    public static final class SplashPresenter extends Presenter {
        public final ActivityHost activityHolder;
        public final ActionObserver subscription;

        public SplashPresenter(ActivityHost activityHolder, PictureCache svgManager,
                               Flow scheduler, PresenterTaskQueue popupManager) {
            this.activityHolder = activityHolder;
            // Two sources are merged. The first runs ActionHandler(0) on the io scheduler. The
            // second waits on a one-second timer before ResponseDecoder(5) is applied.
            ResultSingle[] resultSingleArr = new ResultSingle[2];
            System.currentTimeMillis();
            resultSingleArr[0] = new ResultMapping<>(new ActionHandler(0, svgManager))
                    .subscribeOn(LazyHolders.ioScheduler);
            resultSingleArr[1] = new ResultDelay<>(new ResultTransform<>(
                    ResultSingle.timer(1L, TimeUnit.SECONDS), new ResponseDecoder(5)));
            ArrayList list = new ArrayList<>(new ArrayCollection(resultSingleArr));
            int bufferSize = Streams.bufferSize;
            IterableSource sources = new IterableSource<>(list);
            // Both checks test bufferSize, which is passed below as the last two merge arguments.
            Preconditions.requirePositive("maxConcurrency", bufferSize);
            Preconditions.requirePositive("prefetch", bufferSize);
            // Merged results are delivered on the scheduler supplied by the caller.
            ResultSingle merged = new ResultMerge<>(sources, 2, bufferSize, bufferSize).observeOn(scheduler);
            // Constructor arguments: SplashTask type 0, then UiActionHandler(5) for the second
            // slot, then SplashTask type 1.
            ActionObserver observer = new ActionObserver<>(new SplashTask(this, 0),
                    new UiActionHandler(5, popupManager, this), new SplashTask(this, 1));
            merged.subscribe(observer);
            // Kept only so that destroy() can dispose the merged subscription.
            this.subscription = observer;
        }

        @Override
        public final void bindView(BaseView view) {
            super.bindView(view);
            ActivityHost activityHost = this.activityHolder;
            MainActivity currentActivity = activityHost.currentActivity();
            // currentActivity() is fetched again before each use and may return null, in which
            // case that step is skipped.
            if (currentActivity != null) {
                currentActivity.setFullscreen(true);
            }
            Activity currentActivity2 = activityHost.currentActivity();
            if (currentActivity2 != null) {
                // 1 is SCREEN_ORIENTATION_PORTRAIT, so the splash is locked to portrait while
                // bound.
                currentActivity2.setRequestedOrientation(1);
            }
        }

        @Override
        public final void unbindView(BaseView view) {
            // Undoes bindView in reverse order before the view is released. -1 is
            // SCREEN_ORIENTATION_UNSPECIFIED.
            ActivityHost activityHost = this.activityHolder;
            Activity currentActivity = activityHost.currentActivity();
            if (currentActivity != null) {
                currentActivity.setRequestedOrientation(-1);
            }
            MainActivity currentActivity2 = activityHost.currentActivity();
            if (currentActivity2 != null) {
                currentActivity2.setFullscreen(false);
            }
            super.unbindView(view);
        }

        @Override
        public final void destroy() {
            // Disposing stops any merge work still pending, so no callback reaches the router
            // after destroy.
            Disposables.dispose(this.subscription);
        }
    }

    @Override
    public final void o(d_2 changeHandler, ChangeType changeType) {
        // The toolbar mode is set only on an entering change. Exiting leaves it untouched.
        if (changeType.entering) {
            this.toolbarOwner.setMode(1);
        }
    }
}
