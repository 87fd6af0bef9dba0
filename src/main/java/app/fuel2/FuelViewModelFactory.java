/*
 * A Dagger factory that creates a new FuelPresenter on each get call by drawing one instance from
 * each of eleven stored providers. The field names do not describe what the providers supply; for
 * example, tripProvider yields a SetterManager and gpsProvider a Scheduler. Only the position of
 * each provider matters, because the providers are passed straight through in the order the
 * presenter constructor expects. The factory itself keeps no presenter between calls.
 */
package app.fuel2;

import com.mirerio.stagfuel.application.MainApplication;

import app.di2.MainController;
import app.presenter.PresenterTaskQueue;
import app.di.AppVariables;
import app.feedback.TooltipHelper;
import app.fuel.ParamSession;
import app.obd.protocol.DeviceController;
import app.obd.protocol.SetterManager;
import gps.GpsTracker;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/** Creates the fuel presenter from its providers. */
public final class FuelViewModelFactory implements Factory {
    public final Provider<MainController> tasks;
    public final Provider<PresenterTaskQueue> settingsProvider;
    public final Provider<MainApplication> applicationProvider;
    public final Provider<AppVariables> sessionProvider;
    public final Provider<ParamSession> preferencesProvider;
    public final Provider<SetterManager> tripProvider;
    public final Provider<DeviceController> fuelProvider;
    public final Provider<GpsTracker> consumptionProvider;
    public final Provider<TooltipHelper> costProvider;
    public final Provider<Observable<Integer>> speedProvider;
    public final Provider<Scheduler> gpsProvider;

    /**
     * The parameters are raw types. A provider that supplies the wrong type is not rejected here;
     * it fails with a ClassCastException at the matching get call.
     */
    public FuelViewModelFactory(InstanceFactory tasks, Provider settingsProvider, InstanceFactory applicationProvider,
            Provider sessionProvider, Provider preferencesProvider,
            Provider tripProvider, Provider fuelProvider, Provider consumptionProvider,
            Provider costProvider, Provider speedProvider, Provider gpsProvider
    ) {
        this.tasks = tasks;
        this.settingsProvider = settingsProvider;
        this.applicationProvider = applicationProvider;
        this.sessionProvider = sessionProvider;
        this.preferencesProvider = preferencesProvider;
        this.tripProvider = tripProvider;
        this.fuelProvider = fuelProvider;
        this.consumptionProvider = consumptionProvider;
        this.costProvider = costProvider;
        this.speedProvider = speedProvider;
        this.gpsProvider = gpsProvider;
    }

    @Override
    public final Object get() {
        // The order of the arguments must match the parameter order of the FuelPresenter
        // constructor. Reordering fields or constructor arguments here would hand the wrong
        // dependency to the presenter.
        return new FuelController.FuelPresenter(tasks.get(), settingsProvider.get(), applicationProvider.get(), sessionProvider.get(), preferencesProvider.get(), tripProvider.get(), fuelProvider.get(), consumptionProvider.get(), costProvider.get(), speedProvider.get(), gpsProvider.get());
    }
}
