/*
 * A dependency factory that builds a new SplashPresenter on every get(). It takes one instance
 * from each of the four providers, in the order the presenter constructor expects. Nothing is
 * cached, so each call also starts a fresh splash subscription inside that constructor.
 */
package splash;

import app.main.MainActivityHost;
import dagger.internal.Factory;
import app.presenter.PresenterTaskQueue;
import io.reactivex.Scheduler;
import javax.inject.Provider;
import app.handler.PictureCache;

public final class SplashPresenterProvider implements Factory {
    public final Provider<MainActivityHost> activityHolderProvider;
    public final Provider<PictureCache> svgManagerProvider;
    public final Provider<Scheduler> mainSchedulerProvider;
    public final Provider<PresenterTaskQueue> popupManagerProvider;

    public SplashPresenterProvider(Provider<MainActivityHost> activityHolderProvider, Provider<PictureCache> svgManagerProvider,
                                   Provider<Scheduler> mainSchedulerProvider, Provider<PresenterTaskQueue> popupManagerProvider) {
        this.activityHolderProvider = activityHolderProvider;
        this.svgManagerProvider = svgManagerProvider;
        this.mainSchedulerProvider = mainSchedulerProvider;
        this.popupManagerProvider = popupManagerProvider;
    }

    @Override
    public final Object get() {
        // The providers are queried at call time, not when the factory is built, so each presenter
        // gets whatever instances they return at that moment.
        return new SplashController.SplashPresenter(this.activityHolderProvider.get(),
                this.svgManagerProvider.get(), this.mainSchedulerProvider.get(),
                this.popupManagerProvider.get());
    }
}
