/*
 * Dagger factory that builds a new ObdPresenterState on each get call. It takes one instance from
 * each of seven providers and passes them to the constructor in this order: controller, pid store,
 * application, settings, prefs, integer source, event hub.
 */
package app.obd2;

import com.mirerio.stagfuel.application.MainApplication;

import app.obd.ObdController;
import app.obd.protocol.DeviceController;
import app.fuel.ParamSession;
import app.presenter.PresenterTaskQueue;

import dagger.internal.Factory;
import dagger.internal.InstanceFactory;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ObdPresenterFactory implements Factory {
   public final Provider<ObdController> controller;
   public final Provider<ParamSession> pidStore;
   public final Provider<MainApplication> application;
   public final Provider<DeviceController> settings;
   public final Provider<PresenterTaskQueue> prefs;
   public final Provider<Observable<Integer>> intSource;
   public final Provider<Scheduler> eventHub;

   /**
    * application is an InstanceFactory, which hands back the same bound instance on every call;
    * the other providers may create new objects per call.
    */
   public ObdPresenterFactory(Provider controller, Provider pidStore, InstanceFactory application, Provider settings, Provider prefs, Provider intSource, Provider eventHub) {
      this.controller = controller;
      this.pidStore = pidStore;
      this.application = application;
      this.settings = settings;
      this.prefs = prefs;
      this.intSource = intSource;
      this.eventHub = eventHub;
   }

   @Override
   public final Object get() {
      // Nothing is cached here, so each call yields a separate presenter state.
      return new ObdScreenPresenter.ObdPresenterState(this.controller.get(), this.pidStore.get(), this.application.get(), this.settings.get(), this.prefs.get(), this.intSource.get(), this.eventHub.get());
   }
}
