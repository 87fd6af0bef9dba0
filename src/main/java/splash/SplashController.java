/*
 * Provides the splash screen controller and its presenter. The presenter builds its subscription
 * as soon as it is constructed. It eagerly concatenates an ActionHandler source running on the io
 * scheduler with a one-second timer mapped through ResponseDecoder, and delivers the results on
 * the injected scheduler. Following RxJava's subscribe(onNext, onError, onComplete), items go to
 * SplashTask type 0, errors go to UiActionHandler, and completion goes to SplashTask type 1, which
 * sets MainController as the router root. While a view is attached, the host activity is
 * fullscreen and locked to portrait; detach undoes both, and init disposes the subscription.
 */
package splash;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.ui.controller.splash.SplashView;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;

import app.base.Layout;
import app.device.ResponseDecoder;
import app.obd.protocol.UiActionHandler;
import app.main.MainActivityHost;
import app.mvp.Presenter;
import app.mvp.PresenterController;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.presenter.PresenterTaskQueue;
import app.handler.ActionHandler;
import app.handler.PictureCache;
import app.toolbar.ToolbarOwner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@Layout(R.layout.controller_splash)
public final class SplashController extends PresenterController<SplashController.SplashPresenter, SplashView> {
    /**
     * This must be assigned before the first change starts, because onChangeStarted uses it with
     * no null check.
     */
    public ToolbarOwner toolbarOwner;

    public static final class SplashPresenter extends Presenter<SplashView> {
        public final MainActivityHost activityHolder;
        public final Disposable subscription;

        public SplashPresenter(MainActivityHost activityHolder, PictureCache svgManager,
                               Scheduler scheduler, PresenterTaskQueue popupManager) {
            this.activityHolder = activityHolder;
            Observable<?>[] resultSingleArr = new Observable<?>[2];
            System.currentTimeMillis();
            // subscribeOn moves the ActionHandler work onto the io scheduler; the timer runs on
            // RxJava's default computation scheduler.
            resultSingleArr[0] = Observable.create(new ActionHandler(0, svgManager))
                    .subscribeOn(Schedulers.io());
            resultSingleArr[1] = Observable.timer(1L, TimeUnit.SECONDS).map(new ResponseDecoder(5));
            // concatEager subscribes to both sources at once but emits the first source's items
            // before the second's. It completes only when both have completed, so navigation to
            // the main screen comes no sooner than one second unless an error ends the stream
            // first.
            Observable merged = Observable.concatEager(Arrays.asList(resultSingleArr)).observeOn(scheduler);
            // Subscribe arguments: SplashTask type 0, then UiActionHandler(5) for the second
            // slot, then SplashTask type 1. The disposable is kept only so that init() can
            // dispose the merged subscription.
            this.subscription = merged.subscribe(new SplashTask(this, 0),
                    new UiActionHandler(5, popupManager, this), new SplashTask(this, 1));
        }

        @Override
        public final void attachView(SplashView view) {
            super.attachView(view);
            MainActivityHost activityHost = this.activityHolder;
            // The host may have no current activity, so each use fetches it again and checks it
            // for null.
            MainActivity mainActivity = activityHost.currentActivity();
            if (mainActivity != null) {
                mainActivity.setFullscreen(true);
            }
            Activity activity = activityHost.currentActivity();
            if (activity != null) {
                // The splash is locked to portrait while bound.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public final void detachView(SplashView view) {
            // Undoes bindView in reverse order before the view is released.
            MainActivityHost activityHost = this.activityHolder;
            Activity activity = activityHost.currentActivity();
            if (activity != null) {
                // UNSPECIFIED hands orientation back to the system instead of keeping the portrait
                // lock after the splash leaves.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            MainActivity mainActivity = activityHost.currentActivity();
            if (mainActivity != null) {
                mainActivity.setFullscreen(false);
            }
            super.detachView(view);
        }

        @Override
        public final void init() {
            // Disposing stops any pending emissions, so neither SplashTask callback runs after
            // this.
            this.subscription.dispose();
        }
    }

    @Override
    public final void onChangeStarted(ControllerChangeHandler changeHandler, ControllerChangeType changeType) {
        // The mode is set only on enter transitions; exit changes leave the toolbar as it is.
        if (changeType.isEnter) {
            this.toolbarOwner.setMode(1);
        }
    }
}
