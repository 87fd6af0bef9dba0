package app.di;

import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.interpreter.InterpreterBundle;
import app.obd.protocol.DeviceController;
import app.obd.protocol.DeviceSubjects;
import app.obd.protocol.SetterManager;

/**
 * Resolves all eight providers on every get() and returns a new InterpreterBundle.
 */
public final class InterpreterBundleFactory implements h4.b_2 {
   public final e5.a_2<MarkerSource> markerSource;
   public final e5.a_2<ConnectionSource> connectionSource;
   public final e5.a_2<DeviceSubjects> deviceSubjects;
   public final e5.a_2<i4.n_2> flow;
   public final e5.a_2<i4.n_2> flow1;
   public final e5.a_2<i4.n_2> flow2;
   public final e5.a_2<DeviceController> deviceController;
   public final e5.a_2<SetterManager> setterManager;

   @Override
   public final Object get() {
      MarkerSource markerSource = (MarkerSource) this.markerSource.get();
      ConnectionSource connectionSource = (ConnectionSource)this.connectionSource.get();
      DeviceSubjects deviceSubjects = (DeviceSubjects)this.deviceSubjects.get();
      i4.n_2 firstScheduler = (i4.n_2) this.flow.get();
      i4.n_2 secondScheduler = (i4.n_2) this.flow1.get();
      i4.n_2 thirdScheduler = (i4.n_2) this.flow2.get();
      DeviceController deviceController = (DeviceController)this.deviceController.get();
      SetterManager setterManager = (SetterManager)this.setterManager.get();
      InterpreterBundle bundle = new InterpreterBundle(
         markerSource, connectionSource, deviceSubjects, firstScheduler, secondScheduler, thirdScheduler, deviceController, setterManager
      );
      return bundle;
   }

   /**
    * flow2 must be an ExecutorFactory. The arguments follow the order of the InterpreterBundle
    * constructor.
    */
   public InterpreterBundleFactory(e5.a_2 markerSource, e5.a_2 connectionSource, e5.a_2 deviceSubjects, e5.a_2 flow, e5.a_2 flow1, ExecutorFactory flow2, e5.a_2 deviceController, e5.a_2 setterManager) {
      super();
      this.markerSource = markerSource;
      this.connectionSource = connectionSource;
      this.deviceSubjects = deviceSubjects;
      this.flow = flow;
      this.flow1 = flow1;
      this.flow2 = flow2;
      this.deviceController = deviceController;
      this.setterManager = setterManager;
   }
}
