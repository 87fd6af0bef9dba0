/*
 * Builds the app's object graph by hand. The constructor creates the application-wide providers in
 * dependency order, wrapping most in DoubleCheck so each object is made once, on its first get().
 * It then registers an injector-factory provider for each activity or controller class that is
 * injected directly. install gives the application dispatching injectors over that map and the
 * singletons it holds. The controller injectors shown set a newly built presenter and refWatcher.
 * MainController and ErrorController also get a copy of the map extended with their pages'
 * factories, which is how their child controllers are injected.
 */
package app.di;

import android.app.Activity;
import android.content.Context;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.support.RouterPagerAdapter;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;
import com.squareup.leakcanary.RefWatcher;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import app.bluetooth.BluetoothController;
import app.btsettings.BluetoothSettingsPresenter;
import app.device.ConnectionSource;
import app.device.DeviceChannel;
import app.connection.ConnInterfaceInterpreter;
import app.device.DeviceProvider;
import app.device.link.LevelIndicatorController;
import app.di2.ControllerHostFactory;
import app.di2.ControllerProvider;
import app.di2.IntProvider;
import app.di2.MainController;
import app.di2.SubjectProvider;
import app.error.ErrorController;
import app.error.ErrorDataInterpreter;
import app.error.ErrorPresenterFactory;
import app.error.ErrorTabAdapterFactory;
import app.feedback.TooltipHelper;
import app.fuel.ParamSession;
import app.fuel2.FuelController;
import app.fuel2.FuelViewModelFactory;
import app.handler.PictureCache;
import app.listeners.WpgController;
import app.main.MainActivityHost;
import app.main.MainComponentBase;
import app.module.AppModule;
import app.obd.ObdController;
import app.obd.protocol.DeviceController;
import app.obd.protocol.DeviceSubjects;
import app.obd.protocol.EntriesInterpreter;
import app.obd.protocol.SetterManager;
import app.obd2.ObdPresenterFactory;
import app.obd2.ObdScreenPresenter;
import app.parameters.ParametersController;
import app.presenter.PresenterTaskQueue;
import app.toolbar.ToolbarController;
import app.ui.carerrors.CarErrorsController;
import app.ui.errors.ErrorsController;
import app.ui.errors.ErrorsPresenterFactory;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;
import settings.preferences.SettingsController;
import splash.SplashController;
import splash.SplashPresenterProvider;

/**
 * The application's object graph, written by hand in the shape of a Dagger component. The
 * application-wide objects are singletons (DoubleCheck); each activity and controller gets a
 * subcomponent (its InjectorFactory builds its Injector) that injects its fields, and
 * the controllers find theirs by class through the DispatchingAndroidInjector that
 * MainApplication, MainController and ErrorController hand out.
 */
public class AppComponent implements ApplicationInstaller {

   /**
    * The application itself, which injectors assign directly; mainApplicationProvider wraps the
    * same instance for factories that want a provider.
    */
   public final MainApplication application;
   public final RefWatcher refWatcher;
   /**
    * A single AppModule is shared by every factory that takes one, including the ExecutorFactory
    * that the error tab injector creates.
    */
   public final AppModule module = new AppModule();

   public final Provider<MainApplication> mainApplicationProvider;
   public final Provider<Context> contextProvider;
   /** The activity holder. */
   public final Provider<MainActivityHost> activityHostProvider;
   public final Provider<AppVariables> appVariablesProvider;
   /** The dialog queue. */
   public final Provider<PresenterTaskQueue> taskQueueProvider;
   public final Provider<PictureCache> pictureCacheProvider;
   /** The toast and tooltip helper. */
   public final Provider<TooltipHelper> tooltipHelperProvider;
   public final Provider<ToolbarController> toolbarControllerProvider;
   /** Work pool, main thread (twice) and io, ExecutorFactory modes 0 to 3. */
   public final Provider<Scheduler> workSchedulerProvider;
   public final Provider<Scheduler> mainSchedulerProvider;
   /**
    * Typed as the factory class, so callers cast its get() to Scheduler when a constructor needs
    * one.
    */
   public final ExecutorFactory ioSchedulerProvider;
   public final Provider<DeviceChannel> markerSourceProvider;
   public final Provider<DeviceSubjects> deviceSubjectsProvider;
   public final Provider<Object> packedKeyProvider;
   public final Provider<Object> bluetoothDeviceProvider;
   public final Provider<DeviceProvider> deviceProviderProvider;
   public final Provider<ConnectionSource> connectionSourceProvider;
   /**
    * A raw List. EntriesInterpreter's constructor casts it to ArrayList, so the provider must hand
    * back an ArrayList.
    */
   public final Provider<List> supportedDeviceTypesProvider;
   public final Provider<DeviceController> deviceControllerProvider;
   public final Provider<SetterManager> setterManagerProvider;
   public final Provider<ErrorDataInterpreter> errorDataInterpreterProvider;
   /** The gas level indicator (WPG) and LED panel link. */
   public final Provider<LevelIndicatorController> levelIndicatorProvider;
   public final Provider<ParamSession> paramSessionProvider;
   public final Provider<ObdController> obdControllerProvider;
   public final Provider<EntriesInterpreter> entriesInterpreterProvider;
   /** The controller's password state, which the main screen asks for and fills. */
   public final Provider<ConnInterfaceInterpreter> connInterfaceProvider;
   /**
    * Typed as Object; the injectors cast its value to gps.GpsTracker.
    */
   public final Provider<Object> gpsTrackerProvider;

   /** The subcomponent factories, keyed by the class they inject. */
   public final Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactories = new LinkedHashMap<>();

   /**
    * Order matters here. A provider passed to a factory constructor must already be assigned, or
    * the factory receives null. The lambdas below read the fields only when get() runs, so they
    * may refer to providers assigned later.
    */
   protected AppComponent(MainApplication application, RefWatcher refWatcher) {
      this.application = application;
      this.refWatcher = refWatcher;
      // InstanceFactory always returns the given application, with no wrapping.
      mainApplicationProvider = InstanceFactory.create(application);
      contextProvider = DoubleCheck.provider(new ContextFactory(module, mainApplicationProvider, 0));
      activityHostProvider = DoubleCheck.provider(new AppStateFactory(module, 0));
      appVariablesProvider = DoubleCheck.provider(new AppStateFactory(module, 1));
      taskQueueProvider = DoubleCheck.provider(new ContextFactory(module, activityHostProvider, 1));
      // One cache for the whole app: the splash fills it and the views draw from it.
      pictureCacheProvider = DoubleCheck.provider(new ContextFactory(module, mainApplicationProvider, 2));
      tooltipHelperProvider = DoubleCheck.provider(new ContextFactory(module, mainApplicationProvider, 3));
      toolbarControllerProvider = DoubleCheck.provider(new ContextFactory(module, contextProvider, 4));
      // Wrapped in DoubleCheck, so the whole app shares one work pool.
      workSchedulerProvider = DoubleCheck.provider(new ExecutorFactory(module, 0));
      // Not wrapped in DoubleCheck, so each get() goes back to ExecutorFactory mode 1.
      mainSchedulerProvider = new ExecutorFactory(module, 1);
      ioSchedulerProvider = new ExecutorFactory(module, 3);
      // There is one marker source and one DeviceSubjects holder, shared by every interpreter
      // built below.
      markerSourceProvider = DoubleCheck.provider(RandomMarkerFactory.INSTANCE);
      deviceSubjectsProvider = DoubleCheck.provider(DeviceSubjectsFactory.INSTANCE);
      packedKeyProvider = DoubleCheck.provider(new VersionInfoFactory(contextProvider, 0));
      // Not memoized: each get() asks VersionInfoFactory mode 1 again.
      bluetoothDeviceProvider = new VersionInfoFactory(contextProvider, 1);
      deviceProviderProvider = DoubleCheck.provider(new ViewModelFactory(contextProvider, markerSourceProvider, ioSchedulerProvider, bluetoothDeviceProvider));
      connectionSourceProvider = DoubleCheck.provider(new ContextFactory(deviceProviderProvider, markerSourceProvider));
      // Used without DoubleCheck; each get() returns whatever INSTANCE yields.
      supportedDeviceTypesProvider = SupportedDeviceTypesProvider.INSTANCE;
      // The controller, the setters and the parameters refer to each other through providers,
      // so each is built on its first get().
      deviceControllerProvider = DoubleCheck.provider(new DeviceServiceFactory(markerSourceProvider, connectionSourceProvider, deviceSubjectsProvider,
            workSchedulerProvider, mainSchedulerProvider, ioSchedulerProvider,
            packedKeyProvider, supportedDeviceTypesProvider, () -> new app.settings.DeviceOptions(), 0));
      // Each get() reads the connInterface field of the single DeviceController, and builds that
      // controller first if no one has asked for it yet.
      connInterfaceProvider = () -> deviceControllerProvider.get().connInterface;
      // The lambda reads deviceControllerProvider only on first get(). Asking for the
      // SetterManager therefore builds the DeviceController too, if needed.
      setterManagerProvider = DoubleCheck.provider((Provider<SetterManager>) () -> new SetterManager(markerSourceProvider.get(), connectionSourceProvider.get(),
            deviceSubjectsProvider.get(), workSchedulerProvider.get(), mainSchedulerProvider.get(), deviceControllerProvider.get()));
      // Built on first get() after the controller and the setters, which it takes as instances
      // rather than providers.
      errorDataInterpreterProvider = DoubleCheck.provider((Provider<ErrorDataInterpreter>) () -> new ErrorDataInterpreter(markerSourceProvider.get(), connectionSourceProvider.get(),
            deviceSubjectsProvider.get(), workSchedulerProvider.get(), mainSchedulerProvider.get(), (Scheduler) ioSchedulerProvider.get(),
            deviceControllerProvider.get(), setterManagerProvider.get()));
      levelIndicatorProvider = DoubleCheck.provider((Provider<LevelIndicatorController>) () -> new LevelIndicatorController(markerSourceProvider.get(),
            connectionSourceProvider.get(), deviceSubjectsProvider.get(), workSchedulerProvider.get(), mainSchedulerProvider.get(),
            (Scheduler) ioSchedulerProvider.get(), deviceControllerProvider.get(), setterManagerProvider.get()));
      // DeviceServiceFactory mode 2 receives providers, not instances, so the error, setter and
      // controller objects are resolved only when the ParamSession is built.
      paramSessionProvider = DoubleCheck.provider(new DeviceServiceFactory(markerSourceProvider, connectionSourceProvider, deviceSubjectsProvider,
            workSchedulerProvider, mainSchedulerProvider, ioSchedulerProvider,
            errorDataInterpreterProvider, setterManagerProvider, deviceControllerProvider, 2));
      // Mode 1 of the same factory. It depends on paramSessionProvider, which is why it is
      // assigned after it.
      obdControllerProvider = DoubleCheck.provider(new DeviceServiceFactory(markerSourceProvider, connectionSourceProvider, deviceSubjectsProvider,
            workSchedulerProvider, mainSchedulerProvider, ioSchedulerProvider,
            deviceControllerProvider, setterManagerProvider, paramSessionProvider, 1));
      entriesInterpreterProvider = DoubleCheck.provider((Provider<EntriesInterpreter>) () -> new EntriesInterpreter(markerSourceProvider.get(), connectionSourceProvider.get(),
            deviceSubjectsProvider.get(), workSchedulerProvider.get(), mainSchedulerProvider.get(), setterManagerProvider.get(),
            (java.util.ArrayList) supportedDeviceTypesProvider.get()));
      // The four-argument form with the module builds the GPS tracker from the application, the
      // parameter session and the controller.
      gpsTrackerProvider = DoubleCheck.provider(new ViewModelFactory(module, mainApplicationProvider, paramSessionProvider, deviceControllerProvider));

      // Keys are the classes that the dispatching injector looks up. A controller class found
      // neither here nor in its parent's extended map has no injector.
      injectorFactories.put(MainActivity.class, (Provider) new MainActivityInjectorFactoryProvider(this));
      injectorFactories.put(SplashController.class, (Provider) new SplashControllerInjectorFactoryProvider(this));
      injectorFactories.put(MainController.class, (Provider) new MainControllerInjectorFactoryProvider(this));
      injectorFactories.put(BluetoothController.class, (Provider) new BluetoothControllerInjectorFactoryProvider(this));
      injectorFactories.put(SettingsController.class, (Provider) new SettingsControllerInjectorFactoryProvider(this));
      injectorFactories.put(ErrorController.class, (Provider) new ErrorControllerInjectorFactoryProvider(this));
      injectorFactories.put(WpgController.class, (Provider) new WpgControllerInjectorFactoryProvider(this));
      injectorFactories.put(BluetoothSettingsPresenter.class, (Provider) new BluetoothSettingsPresenterInjectorFactoryProvider(this));
   }

   /** A dispatching injector over the given factories. */
   public static <T> DispatchingAndroidInjector<T> dispatching(Map<Class<?>, Provider<AndroidInjector.Factory<?>>> factories) {
      // The second map is empty, so no factories are looked up by class-name string.
      return DispatchingAndroidInjector_Factory.newInstance(factories, Collections.emptyMap());
   }

   /** Fills the application's injected fields. */
   @Override
   public void install(MainApplication app) {
      // Both injectors read the same map; lookup is by the injected object's class, so activities
      // and controllers can share it.
      app.activityInjector = AppComponent.<Activity>dispatching(injectorFactories);
      app.controllerInjector = AppComponent.<Controller>dispatching(injectorFactories);
      app.svgManagerInstance = pictureCacheProvider.get();
      // This get() builds the EntriesInterpreter at install time, and through its lambda the
      // SetterManager and DeviceController as well.
      app.entriesInterpreter = entriesInterpreterProvider.get();
      app.toolbarOwner = toolbarControllerProvider.get();
      app.activityHolder = activityHostProvider.get();
      app.toastHandler = tooltipHelperProvider.get();
   }

   /**
    * withApplication and withModule must both be called before build; build refuses to continue
    * without either one.
    */
   public static final class AppComponentBuilder implements ApplicationInstaller.InstallerFactory {
      public MainApplication application;
      public RefWatcher refWatcher;

      @Override
      public AppComponentBuilder withApplication(MainApplication app) {
         this.application = app;
         return this;
      }

      @Override
      public AppComponentBuilder withModule(RefWatcher mod) {
         this.refWatcher = mod;
         return this;
      }

      @Override
      public AppComponent build() {
         if (application == null) {
            // The message names the missing type, for example the MainApplication class.
            throw new IllegalStateException(MainApplication.class.getCanonicalName() + " must be set");
         }
         if (refWatcher == null) {
            throw new IllegalStateException(RefWatcher.class.getCanonicalName() + " must be set");
         }
         return new DaggerAppComponent(application, refWatcher);
      }
   }

   // ---- MainActivity

   public final class MainActivityInjectorFactory extends MainComponentBase {
      public MainActivity instance;

      @Override
      public void seedInstance(Object instance) {
         this.instance = (MainActivity) instance;
      }

      @Override
      public AndroidInjector build() {
         // The injector fills the activity from the app-wide singletons.
         return new MainActivityInjector();
      }
   }

   public final class MainActivityInjector implements AndroidInjector<MainActivity> {
      @Override
      public void inject(MainActivity activity) {
         activity.activityHolder = activityHostProvider.get();
         activity.toolbarOwner = toolbarControllerProvider.get();
         activity.parameterDataInterpreter = paramSessionProvider.get();
         activity.initInterpreter = deviceControllerProvider.get();
         // gpsTrackerProvider is DoubleCheck-wrapped, so every activity instance gets the same
         // tracker.
         activity.gpsManager = (gps.GpsTracker) gpsTrackerProvider.get();
         activity.mainApplication = application;
      }
   }

   // ---- SplashController

   public final class SplashControllerInjectorFactory extends MainComponentBase {
      /**
       * Nothing is kept: the injector receives the controller as the argument to inject.
       */
      @Override
      public void seedInstance(Object instance) {
      }

      @Override
      public AndroidInjector build() {
         return new SplashControllerInjector();
      }
   }

   public final class SplashControllerInjector implements AndroidInjector<SplashController> {
      @Override
      public void inject(SplashController controller) {
         // A SplashPresenterProvider is built on each inject and asked once for the presenter.
         controller.setPresenter((SplashController.SplashPresenter) new SplashPresenterProvider(activityHostProvider,
               pictureCacheProvider, mainSchedulerProvider, taskQueueProvider).get());
         controller.toolbarOwner = toolbarControllerProvider.get();
         controller.refWatcher = refWatcher;
      }
   }

   // ---- MainController and its pages (fuel, parameters, OBD)

   public final class MainControllerInjectorFactory extends MainComponentBase {
      public MainController instance;

      @Override
      public void seedInstance(Object instance) {
         this.instance = (MainController) instance;
      }

      @Override
      public AndroidInjector build() {
         return new MainControllerInjector(instance);
      }
   }

   /**
    * Holds the providers scoped to one MainController, so every MainController instance gets its
    * own page subject and pager adapter.
    */
   public final class MainControllerInjector implements AndroidInjector<MainController> {
      public final MainController controller;
      /**
       * One placeholder per injector, handed to each page-related provider below.
       */
      public final MainController.Placeholder placeholder = new MainController.Placeholder();
      public final Provider<MainController> controllerProvider;
      public final Provider<BehaviorSubject<Integer>> pageSubjectProvider;
      public final Provider<Observable<Integer>> pageObservableProvider;
      public final Provider<RouterPagerAdapter> adapterProvider;

      public MainControllerInjector(MainController controller) {
         this.controller = controller;
         this.controllerProvider = InstanceFactory.create(controller);
         // DoubleCheck makes one subject per injector. The presenter receives it as the subject,
         // and the pages receive it through pageObservableProvider, so both see the same page
         // stream.
         this.pageSubjectProvider = DoubleCheck.provider(new IntProvider(placeholder, () -> 0));
         this.pageObservableProvider = new SubjectProvider(placeholder, pageSubjectProvider);
         // Memoized per injector; it draws on this controller and the app-wide OBD controller.
         this.adapterProvider = DoubleCheck.provider((Provider) new ControllerProvider(placeholder, controllerProvider, obdControllerProvider));
      }

      @Override
      public void inject(MainController controller) {
         // Copies the map so the app-wide map stays unchanged. The fuel, parameters and OBD page
         // factories are reachable only through this controller's injector.
         Map<Class<?>, Provider<AndroidInjector.Factory<?>>> factories = new LinkedHashMap<>(injectorFactories);
         factories.put(FuelController.class, (Provider) new FuelControllerInjectorFactoryProvider(this));
         factories.put(ParametersController.class, (Provider) new ParametersControllerInjectorFactoryProvider(this));
         factories.put(ObdScreenPresenter.class, (Provider) new ObdScreenPresenterInjectorFactoryProvider(this));
         controller.setControllerInjector(AppComponent.<Controller>dispatching(factories));
         controller.setToolbarOwner(toolbarControllerProvider.get());
         // Most dependencies go in as providers; get() then builds the presenter.
         controller.setPresenter((MainController.Presenter) new ControllerHostFactory(toolbarControllerProvider, taskQueueProvider,
               tooltipHelperProvider, activityHostProvider, mainSchedulerProvider, deviceProviderProvider, obdControllerProvider,
               () -> 0, adapterProvider, pageSubjectProvider, deviceSubjectsProvider, setterManagerProvider, paramSessionProvider,
               deviceControllerProvider, connInterfaceProvider, entriesInterpreterProvider, (dagger.internal.Factory<MainApplication>) mainApplicationProvider).get());
         controller.refWatcher = refWatcher;
      }

      public final class FuelControllerInjectorFactory extends MainComponentBase {
         @Override
         public void seedInstance(Object instance) {
         }

         @Override
         public AndroidInjector build() {
            // The returned injector receives the page in inject, because seedInstance keeps
            // nothing.
            return page -> {
               FuelController fuel = (FuelController) page;
               // controllerProvider is this injector's MainController, so the fuel page's
               // presenter is bound to its parent screen.
               fuel.setPresenter((FuelController.FuelPresenter) new FuelViewModelFactory((InstanceFactory) controllerProvider, taskQueueProvider,
                     (InstanceFactory) mainApplicationProvider, appVariablesProvider, paramSessionProvider, setterManagerProvider,
                     deviceControllerProvider, gpsTrackerProvider, tooltipHelperProvider, pageObservableProvider, mainSchedulerProvider).get());
               fuel.refWatcher = refWatcher;
            };
         }
      }

      public final class ParametersControllerInjectorFactory extends MainComponentBase {
         @Override
         public void seedInstance(Object instance) {
         }

         @Override
         public AndroidInjector build() {
            return page -> {
               ParametersController parameters = (ParametersController) page;
               // Passes the enclosing injector's MainController as the controller, not the page
               // being injected.
               parameters.setPresenter(new ParametersController.ParametersPresenter(paramSessionProvider.get(),
                     errorDataInterpreterProvider.get(), application, deviceControllerProvider.get(), tooltipHelperProvider.get(),
                     controller, mainSchedulerProvider.get()));
               parameters.refWatcher = refWatcher;
            };
         }
      }

      public final class ObdScreenPresenterInjectorFactory extends MainComponentBase {
         @Override
         public void seedInstance(Object instance) {
         }

         @Override
         public AndroidInjector build() {
            return page -> {
               ObdScreenPresenter obd = (ObdScreenPresenter) page;
               // The OBD page shares the parent's page observable, as the fuel page does.
               obd.setPresenter((ObdScreenPresenter.ObdPresenterState) new ObdPresenterFactory(obdControllerProvider, paramSessionProvider,
                     (InstanceFactory) mainApplicationProvider, deviceControllerProvider, taskQueueProvider, pageObservableProvider,
                     mainSchedulerProvider).get());
               obd.refWatcher = refWatcher;
            };
         }
      }
   }

   // ---- BluetoothController

   public final class BluetoothControllerInjectorFactory extends MainComponentBase {
      @Override
      public void seedInstance(Object instance) {
      }

      @Override
      public AndroidInjector build() {
         // Only the toolbar owner, the presenter and refWatcher are set here; there is no
         // child-controller map.
         return c -> {
            BluetoothController controller = (BluetoothController) c;
            controller.setToolbarOwner(toolbarControllerProvider.get());
            controller.setPresenter(new BluetoothController.BluetoothPresenter(application, toolbarControllerProvider.get(),
                  deviceControllerProvider.get(), (gps.GpsTracker) gpsTrackerProvider.get(), mainSchedulerProvider.get()));
            controller.refWatcher = refWatcher;
         };
      }
   }

   // ---- SettingsController

   public final class SettingsControllerInjectorFactory extends MainComponentBase {
      @Override
      public void seedInstance(Object instance) {
      }

      @Override
      public AndroidInjector build() {
         return c -> {
            SettingsController controller = (SettingsController) c;
            controller.setToolbarOwner(toolbarControllerProvider.get());
            // A new PreferenceManager is created on each inject.
            controller.setPresenter(new SettingsController.SettingsPresenter(new preference.PreferenceManager(),
                  taskQueueProvider.get(), setterManagerProvider.get(), mainSchedulerProvider.get(), deviceControllerProvider.get(),
                  connectionSourceProvider.get(), application, activityHostProvider.get()));
            controller.refWatcher = refWatcher;
         };
      }
   }

   // ---- ErrorController and its tabs (gas errors, car errors)

   public final class ErrorControllerInjectorFactory extends MainComponentBase {
      public ErrorController instance;

      @Override
      public void seedInstance(Object instance) {
         this.instance = (ErrorController) instance;
      }

      @Override
      public AndroidInjector build() {
         return new ErrorControllerInjector(instance);
      }
   }

   /**
    * Like MainControllerInjector, it gives its controller a map extended with tab factories.
    */
   public final class ErrorControllerInjector implements AndroidInjector<ErrorController> {
      public final ErrorController controller;

      public ErrorControllerInjector(ErrorController controller) {
         this.controller = controller;
      }

      @Override
      public void inject(ErrorController controller) {
         // A copy, so the error and car-error tab factories are reachable only through this
         // controller's injector.
         Map<Class<?>, Provider<AndroidInjector.Factory<?>>> factories = new LinkedHashMap<>(injectorFactories);
         factories.put(ErrorsController.class, (Provider) new ErrorsControllerInjectorFactoryProvider(this));
         factories.put(CarErrorsController.class, (Provider) new CarErrorsControllerInjectorFactoryProvider(this));
         controller.controllerInjector = AppComponent.<Controller>dispatching(factories);
         controller.toolbarOwner = toolbarControllerProvider.get();
         // Not memoized: each inject builds its own adapter provider around the controller being
         // injected.
         Provider<RouterPagerAdapter> adapterProvider = new ErrorTabAdapterFactory(new ErrorController.ErrorControllerModule(),
               (InstanceFactory) mainApplicationProvider, (InstanceFactory) InstanceFactory.create(controller));
         controller.setPresenter((ErrorController.ErrorControllerPresenter) new ErrorPresenterFactory(adapterProvider).get());
         controller.refWatcher = refWatcher;
      }

      public final class ErrorsControllerInjectorFactory extends MainComponentBase {
         @Override
         public void seedInstance(Object instance) {
         }

         @Override
         public AndroidInjector build() {
            return tab -> {
               ErrorsController errors = (ErrorsController) tab;
               // A new ExecutorFactory with mode 1, the main-thread mode, separate from
               // mainSchedulerProvider but of the same kind.
               errors.setPresenter((ErrorsController.ErrorsPresenter) new ErrorsPresenterFactory((InstanceFactory) mainApplicationProvider,
                     errorDataInterpreterProvider, taskQueueProvider, new ExecutorFactory(module, 1)).get());
               errors.refWatcher = refWatcher;
            };
         }
      }

      public final class CarErrorsControllerInjectorFactory extends MainComponentBase {
         @Override
         public void seedInstance(Object instance) {
         }

         @Override
         public AndroidInjector build() {
            return tab -> {
               CarErrorsController errors = (CarErrorsController) tab;
               errors.setPresenter(new CarErrorsController.CarErrorsPresenter(application, errorDataInterpreterProvider.get(),
                     mainSchedulerProvider.get()));
               errors.refWatcher = refWatcher;
            };
         }
      }
   }

   // ---- WpgController

   public final class WpgControllerInjectorFactory extends MainComponentBase {
      @Override
      public void seedInstance(Object instance) {
      }

      @Override
      public AndroidInjector build() {
         return c -> {
            WpgController controller = (WpgController) c;
            controller.setToolbarOwner(toolbarControllerProvider.get());
            // The presenter gets the controller itself, and the LevelIndicatorController that
            // BlockadeCheckListener writes through.
            controller.setPresenter(new WpgController.WpgPresenter(levelIndicatorProvider.get(), paramSessionProvider.get(),
                  mainSchedulerProvider.get(), deviceSubjectsProvider.get(), controller, setterManagerProvider.get(), application));
            controller.refWatcher = refWatcher;
         };
      }
   }

   // ---- BluetoothSettingsPresenter (the Bluetooth module's code screen)

   public final class BluetoothSettingsPresenterInjectorFactory extends MainComponentBase {
      @Override
      public void seedInstance(Object instance) {
      }

      @Override
      public AndroidInjector build() {
         return c -> {
            BluetoothSettingsPresenter controller = (BluetoothSettingsPresenter) c;
            // State receives the single DeviceController to send the code through, and the
            // main-thread scheduler that saveCode's result is observed on.
            controller.setPresenter(new BluetoothSettingsPresenter.State(deviceControllerProvider.get(), tooltipHelperProvider.get(),
                  mainSchedulerProvider.get()));
            controller.refWatcher = refWatcher;
         };
      }
   }
}
