/*
 * Dagger factory with two unrelated products in one class. One is a GpsTracker built from the
 * application and two device-side interpreters. The other is a DeviceProvider built from a
 * context, a marker source, a scheduler and a Bluetooth device lookup. The constructor picks the
 * mode, and get() reads every provider on each call and builds a new object.
 */
package app.di;

import dagger.internal.Factory;
import io.reactivex.Scheduler;
import javax.inject.Provider;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import app.bluetooth3.BluetoothDeviceProvider;
import app.device.DeviceProvider;
import app.device.MarkerSource;
import app.fuel.ParamSession;
import app.module.AppModule;
import app.obd.protocol.DeviceController;
import com.mirerio.stagfuel.application.MainApplication;
import gps.GpsTracker;

/**
 * Mode 0, from the AppModule constructor, builds a GpsTracker. Mode 1, from the four-provider
 * constructor, builds a DeviceProvider. The meaning of each provider depends on the mode.
 */
public final class ViewModelFactory implements Factory {
   public final int mode;
   /**
    * In mode 0 the three providers give a MainApplication, a ParamSession and a DeviceController.
    */
   public final Provider provider0;
   public final Provider provider1;
   public final Provider provider2;
   /**
    * Holds an AppModule in mode 0 and a Provider of BluetoothDeviceProvider in mode 1, hence the
    * Object type.
    */
   public final Object module;

   @Override
   public final Object get() {
      int mode = this.mode;
      Provider firstProvider = this.provider0;
      Provider secondProvider = this.provider1;
      Provider thirdProvider = this.provider2;
      Object moduleOrProvider = this.module;
      switch(mode) {
      case 0:
         AppModule appModule = (AppModule)moduleOrProvider;
         MainApplication application = (MainApplication) firstProvider.get();
         ParamSession parameterDataInterpreter = (ParamSession) secondProvider.get();
         DeviceController initInterpreter = (DeviceController)thirdProvider.get();
         // getClass() only forces a NullPointerException when the module is missing; the Kotlin
         // checks then reject a null from any of the three providers and name the argument.
         appModule.getClass();
         Intrinsics.checkNotNullParameter(application, "mainApplication");
         Intrinsics.checkNotNullParameter(parameterDataInterpreter, "parameterDataInterpreter");
         Intrinsics.checkNotNullParameter(initInterpreter, "initInterpreter");
         return new GpsTracker(application, parameterDataInterpreter, initInterpreter);
      default:
         // Mode 1 expects a Context, a MarkerSource and a Scheduler from provider0 to provider2, and
         // a BluetoothDeviceProvider from module.
         Provider bluetoothProvider = (Provider)moduleOrProvider;
         Context context = (Context) firstProvider.get();
         MarkerSource markerSource = (MarkerSource) secondProvider.get();
         Scheduler executor = (Scheduler) thirdProvider.get();
         BluetoothDeviceProvider deviceLookup = (BluetoothDeviceProvider) bluetoothProvider.get();
         // This mode has no null checks: a null from any provider goes into the DeviceProvider
         // constructor as is.
         DeviceProvider deviceProvider = new DeviceProvider(context, deviceLookup, markerSource, executor);
         return deviceProvider;
      }
   }

   /**
    * Fixes mode 0; the three providers must yield the types cast in the first branch.
    */
   public ViewModelFactory(AppModule module, Provider provider0, Provider provider1, Provider provider2) {
      super();
      this.mode = 0;
      this.module = module;
      this.provider0 = provider0;
      this.provider1 = provider1;
      this.provider2 = provider2;
   }

   /**
    * Fixes mode 1; the argument order differs from mode 0, with the Bluetooth provider last and
    * stored in module.
    */
   public ViewModelFactory(Provider provider0, Provider provider1, Provider provider2, Provider module) {
      super();
      this.mode = 1;
      this.provider0 = provider0;
      this.provider1 = provider1;
      this.provider2 = provider2;
      this.module = module;
   }
}
