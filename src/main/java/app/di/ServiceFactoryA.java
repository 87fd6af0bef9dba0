package app.di;

import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.error.ErrorDataInterpreter;
import app.fuel.ParamSession;
import app.model2.PackedKey;
import app.obd.ObdController;
import app.obd.protocol.DeviceController;
import app.obd.protocol.DeviceSubjects;
import app.obd.protocol.SetterManager;
import app.support.ControllerSupport;

import java.util.List;

/**
 * One provider class serves three bindings, chosen by mode. Mode 0 builds a DeviceController, mode
 * 1 an ObdController, and any other value a ParamSession. The three extra providers mean something
 * different in each mode.
 */
public final class ServiceFactoryA implements h4.b_2 {
   public final e5.a_2 markerSourceProvider;
   public final e5.a_2 connectionSourceProvider;
   public final e5.a_2 deviceSubjectsProvider;
   public final e5.a_2 firstSchedulerProvider;
   public final e5.a_2 secondSchedulerProvider;
   public final e5.a_2 thirdSchedulerProvider;
   public final e5.a_2 firstExtraProvider;
   public final e5.a_2 secondExtraProvider;
   public final e5.a_2 thirdExtraProvider;
   public final int mode;

   @Override
   public final Object get() {
      int newValue = this.mode;
      MarkerSource markerSource;
      ConnectionSource connectionSource;
      DeviceSubjects deviceSubjects;
      i4.n_2 firstScheduler;
      i4.n_2 secondScheduler;
      i4.n_2 thirdScheduler;
      // Every branch resolves the six shared providers in the same order before it reads its
      // extras.
      switch (newValue) {
         case 0: {
            markerSource = (MarkerSource)this.markerSourceProvider.get();
            connectionSource = (ConnectionSource)this.connectionSourceProvider.get();
            deviceSubjects = (DeviceSubjects)this.deviceSubjectsProvider.get();
            firstScheduler = (i4.n_2)this.firstSchedulerProvider.get();
            secondScheduler = (i4.n_2)this.secondSchedulerProvider.get();
            thirdScheduler = (i4.n_2)this.thirdSchedulerProvider.get();
            // In mode 0 the extras must yield a PackedKey, a List and a ControllerSupport, in that
            // order. A wrong type fails here with ClassCastException.
            PackedKey packedKey = (PackedKey)this.firstExtraProvider.get();
            List list = (List)this.secondExtraProvider.get();
            ControllerSupport controllerSupport = (ControllerSupport)this.thirdExtraProvider.get();
            // The constructor takes the connection source before the marker source, the reverse of
            // the order they are resolved in.
            return new DeviceController(
               connectionSource,
               markerSource,
               deviceSubjects,
               controllerSupport,
               packedKey,
               firstScheduler,
               secondScheduler,
               list
            );
         }
         case 1: {
            markerSource = (MarkerSource)this.markerSourceProvider.get();
            connectionSource = (ConnectionSource)this.connectionSourceProvider.get();
            deviceSubjects = (DeviceSubjects)this.deviceSubjectsProvider.get();
            firstScheduler = (i4.n_2)this.firstSchedulerProvider.get();
            secondScheduler = (i4.n_2)this.secondSchedulerProvider.get();
            thirdScheduler = (i4.n_2)this.thirdSchedulerProvider.get();
            // In mode 1 the extras must yield a DeviceController, a SetterManager and a
            // ParamSession.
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
         default: {
            markerSource = (MarkerSource)this.markerSourceProvider.get();
            connectionSource = (ConnectionSource)this.connectionSourceProvider.get();
            deviceSubjects = (DeviceSubjects)this.deviceSubjectsProvider.get();
            firstScheduler = (i4.n_2)this.firstSchedulerProvider.get();
            secondScheduler = (i4.n_2)this.secondSchedulerProvider.get();
            thirdScheduler = (i4.n_2)this.thirdSchedulerProvider.get();
            // In other modes the extras must yield an ErrorDataInterpreter, a SetterManager and a
            // DeviceController. DeviceController comes first in mode 1 but last here.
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
    * The sixth argument must be an ExecutorFactory, and the final int selects the mode.
    */
   public ServiceFactoryA(e5.a_2 markerSourceProvider, e5.a_2 connectionSourceProvider, e5.a_2 deviceSubjectsProvider, e5.a_2 firstSchedulerProvider, e5.a_2 secondSchedulerProvider, ExecutorFactory thirdSchedulerProvider, e5.a_2 firstExtraProvider, e5.a_2 secondExtraProvider, e5.a_2 thirdExtraProvider, int i) {
      super();
      this.mode = i;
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
