package app.obd2;

import com.mirerio.stagfuel.application.MainApplication;

import app.obd.ObdController;
import app.obd.protocol.DeviceController;
import app.fuel.ParamSession;
import app.presenter.PresenterTaskQueue;

import i4.i_2;
import i4.n_2;

/**
 * Builds presenter state from seven providers, which are read only when get is called.
 */
public final class ObdPresenterFactory implements h4.b_2 {
   public final e5.a_2<ObdController> controller;
   public final e5.a_2<ParamSession> pidStore;
   public final e5.a_2<MainApplication> application;
   public final e5.a_2<DeviceController> settings;
   public final e5.a_2<PresenterTaskQueue> prefs;
   public final e5.a_2<i_2<Integer>> intSource;
   public final e5.a_2<n_2> eventHub;

   public ObdPresenterFactory(e5.a_2 controller, e5.a_2 pidStore, h4.c_2 application, e5.a_2 settings, e5.a_2 prefs, e5.a_2 intSource, e5.a_2 eventHub) {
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
      // Each call constructs a new state object. The argument order must match the
      // ObdPresenterState constructor.
      return new ObdScreenPresenter.ObdPresenterState(this.controller.get(), this.pidStore.get(), this.application.get(), this.settings.get(), this.prefs.get(), this.intSource.get(), this.eventHub.get());
   }
}
