/*
 * Dagger factory that builds one of three device-side objects, picked by mode: 0 a
 * DeviceController, 1 an ObdController, any other value a ParamSession. All three take the same
 * marker, connection, subject and scheduler inputs and differ only in what the three extra
 * providers yield. The products depend on each other: ParamSession takes a DeviceController, and
 * ObdController takes both. So when wiring, the extras for modes 1 and 2 must yield objects of the
 * types the other modes build. Each get() resolves every provider and then constructs a new
 * object.
 */
package app.di;

import dagger.internal.Factory;
import io.reactivex.Scheduler;
import javax.inject.Provider;

import app.device.ConnectionSource;
import app.device.DeviceChannel;
import app.device.MarkerSource;
import app.error.ErrorDataInterpreter;
import app.fuel.ParamSession;
import app.model2.PackedKey;
import app.obd.ObdController;
import app.obd.protocol.DeviceController;
import app.obd.protocol.DeviceSubjects;
import app.obd.protocol.SetterManager;
import app.settings.DeviceOptions;

import java.util.List;

public final class DeviceServiceFactory implements Factory {
   public final Provider markerSourceProvider;
   public final Provider connectionSourceProvider;
   public final Provider deviceSubjectsProvider;
   /**
    * The first two schedulers go to every constructor unchanged and in this order.
    */
   public final Provider firstSchedulerProvider;
   public final Provider secondSchedulerProvider;
   /**
    * Declared as a Provider, but the constructor only accepts an ExecutorFactory for it.
    */
   public final Provider thirdSchedulerProvider;
   /**
    * What the three extras mean depends on mode; the casts in each branch of get() fix their
    * types.
    */
   public final Provider firstExtraProvider;
   public final Provider secondExtraProvider;
   public final Provider thirdExtraProvider;
   /**
    * Fixed at construction; every value other than 0 and 1 builds a ParamSession.
    */
   public final int mode;

   @Override
   public final Object get() {
      int mode = this.mode;
      MarkerSource markerSource;
      ConnectionSource connectionSource;
      DeviceSubjects deviceSubjects;
      Scheduler firstScheduler;
      Scheduler secondScheduler;
      Scheduler thirdScheduler;
      // Each branch calls all nine providers in field order before constructing anything, so a
      // provider that throws aborts the call and the providers after it are not reached.
      switch (mode) {
         case 0: {
            markerSource = (MarkerSource)this.markerSourceProvider.get();
            connectionSource = (ConnectionSource)this.connectionSourceProvider.get();
            deviceSubjects = (DeviceSubjects)this.deviceSubjectsProvider.get();
            firstScheduler = (Scheduler)this.firstSchedulerProvider.get();
            secondScheduler = (Scheduler)this.secondSchedulerProvider.get();
            thirdScheduler = (Scheduler)this.thirdSchedulerProvider.get();
            // In mode 0 the extras must yield a PackedKey, a List and a DeviceOptions, in that
            // order. A wrong type fails here with ClassCastException.
            PackedKey packedKey = (PackedKey)this.firstExtraProvider.get();
            List list = (List)this.secondExtraProvider.get();
            DeviceOptions controllerSupport = (DeviceOptions)this.thirdExtraProvider.get();
            // The constructor's argument order differs from the fields: the connection source
            // comes first, then the marker source cast to DeviceChannel, which throws
            // ClassCastException if the supplied MarkerSource does not implement it.
            return new DeviceController(
               connectionSource,
               (DeviceChannel) markerSource,
               deviceSubjects,
               controllerSupport,
               packedKey,
               firstScheduler,
               secondScheduler,
               list
            );
         }
         // Mode 1 extras are a DeviceController, a SetterManager and a ParamSession, in that
         // order.
         case 1: {
            markerSource = (MarkerSource)this.markerSourceProvider.get();
            connectionSource = (ConnectionSource)this.connectionSourceProvider.get();
            deviceSubjects = (DeviceSubjects)this.deviceSubjectsProvider.get();
            firstScheduler = (Scheduler)this.firstSchedulerProvider.get();
            secondScheduler = (Scheduler)this.secondSchedulerProvider.get();
            thirdScheduler = (Scheduler)this.thirdSchedulerProvider.get();
            DeviceController deviceController = (DeviceController)this.firstExtraProvider.get();
            SetterManager setterManager = (SetterManager)this.secondExtraProvider.get();
            ParamSession paramSession = (ParamSession)this.thirdExtraProvider.get();
            return new ObdController(
               markerSource,
               connectionSource,
               deviceSubjects,
               firstScheduler,
               secondScheduler,
               deviceController,
               setterManager,
               paramSession
            );
         }
         // Here the extras are an ErrorDataInterpreter, a SetterManager and a DeviceController;
         // SetterManager sits in the second slot in both modes 1 and 2, while DeviceController
         // moves from first to third.
         default: {
            markerSource = (MarkerSource)this.markerSourceProvider.get();
            connectionSource = (ConnectionSource)this.connectionSourceProvider.get();
            deviceSubjects = (DeviceSubjects)this.deviceSubjectsProvider.get();
            firstScheduler = (Scheduler)this.firstSchedulerProvider.get();
            secondScheduler = (Scheduler)this.secondSchedulerProvider.get();
            thirdScheduler = (Scheduler)this.thirdSchedulerProvider.get();
            ErrorDataInterpreter errorDataInterpreter = (ErrorDataInterpreter)this.firstExtraProvider.get();
            SetterManager setterManager = (SetterManager)this.secondExtraProvider.get();
            DeviceController deviceController = (DeviceController)this.thirdExtraProvider.get();
            return new ParamSession(
               markerSource,
               connectionSource,
               deviceSubjects,
               firstScheduler,
               secondScheduler,
               errorDataInterpreter,
               setterManager,
               deviceController
            );
         }
      }
   }

   /**
    * Parameters follow field order; the sixth must be an ExecutorFactory, while the other eight
    * accept any Provider.
    */
   public DeviceServiceFactory(Provider markerSourceProvider, Provider connectionSourceProvider, Provider deviceSubjectsProvider, Provider firstSchedulerProvider, Provider secondSchedulerProvider, ExecutorFactory thirdSchedulerProvider, Provider firstExtraProvider, Provider secondExtraProvider, Provider thirdExtraProvider, int mode) {
      super();
      this.mode = mode;
      this.markerSourceProvider = markerSourceProvider;
      this.connectionSourceProvider = connectionSourceProvider;
      this.deviceSubjectsProvider = deviceSubjectsProvider;
      this.firstSchedulerProvider = firstSchedulerProvider;
      this.secondSchedulerProvider = secondSchedulerProvider;
      this.thirdSchedulerProvider = thirdSchedulerProvider;
      this.firstExtraProvider = firstExtraProvider;
      this.secondExtraProvider = secondExtraProvider;
      this.thirdExtraProvider = thirdExtraProvider;
   }
}
