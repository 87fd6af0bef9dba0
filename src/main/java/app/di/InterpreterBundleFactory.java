/*
 * Dagger factory that assembles an InterpreterBundle from eight providers, one for each
 * constructor argument. Every get() resolves all eight in field order and returns a new bundle.
 * Whether bundles share parts depends on what the providers return. A provider that throws aborts
 * the call before the bundle is built.
 */
package app.di;

import dagger.internal.Factory;
import io.reactivex.Scheduler;
import javax.inject.Provider;

import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.interpreter.InterpreterBundle;
import app.obd.protocol.DeviceController;
import app.obd.protocol.DeviceSubjects;
import app.obd.protocol.SetterManager;

public final class InterpreterBundleFactory implements Factory {
   public final Provider<MarkerSource> markerSource;
   public final Provider<ConnectionSource> connectionSource;
   public final Provider<DeviceSubjects> deviceSubjects;
   /**
    * The three scheduler providers follow the constructor order; the third is an ExecutorFactory,
    * whose mode decides which scheduler the bundle receives.
    */
   public final Provider<Scheduler> firstScheduler;
   public final Provider<Scheduler> secondScheduler;
   public final Provider<Scheduler> thirdScheduler;
   /**
    * The DeviceController also comes from a provider, so the bundle shares it with other consumers
    * only if that provider returns the same instance each time.
    */
   public final Provider<DeviceController> deviceController;
   public final Provider<SetterManager> setterManager;

   @Override
   public final Object get() {
      MarkerSource markerSource = (MarkerSource) this.markerSource.get();
      ConnectionSource connectionSource = (ConnectionSource)this.connectionSource.get();
      DeviceSubjects deviceSubjects = (DeviceSubjects)this.deviceSubjects.get();
      Scheduler firstScheduler = (Scheduler) this.firstScheduler.get();
      Scheduler secondScheduler = (Scheduler) this.secondScheduler.get();
      Scheduler thirdScheduler = (Scheduler) this.thirdScheduler.get();
      DeviceController deviceController = (DeviceController)this.deviceController.get();
      SetterManager setterManager = (SetterManager)this.setterManager.get();
      // All eight values go in field order, the third scheduler included.
      InterpreterBundle bundle = new InterpreterBundle(
         markerSource, connectionSource, deviceSubjects, firstScheduler, secondScheduler, thirdScheduler, deviceController, setterManager
      );
      return bundle;
   }

   /**
    * thirdScheduler must be an ExecutorFactory. The arguments follow the order of the InterpreterBundle
    * constructor.
    */
   public InterpreterBundleFactory(Provider markerSource, Provider connectionSource, Provider deviceSubjects, Provider firstScheduler, Provider secondScheduler, ExecutorFactory thirdScheduler, Provider deviceController, Provider setterManager) {
      super();
      this.markerSource = markerSource;
      this.connectionSource = connectionSource;
      this.deviceSubjects = deviceSubjects;
      this.firstScheduler = firstScheduler;
      this.secondScheduler = secondScheduler;
      this.thirdScheduler = thirdScheduler;
      this.deviceController = deviceController;
      this.setterManager = setterManager;
   }
}
