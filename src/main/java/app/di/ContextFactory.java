/*
 * Dagger factory that builds one of six app bindings from a module and a single upstream provider,
 * picked by a mode fixed at construction. get() reads the dependency again on every call. Modes 1
 * to 4 construct a new object each time, mode 0 returns the application context, and mode 5 passes
 * through the DeviceProvider it receives. Nothing is cached here, so any scoping has to come from
 * the caller.
 */
package app.di;

import dagger.internal.Factory;
import javax.inject.Provider;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import app.device.DeviceProvider;
import app.device.MarkerSource;
import app.feedback.TooltipHelper;
import app.handler.PictureCache;
import app.main.MainActivityHost;
import app.module.AppModule;
import app.presenter.PresenterTaskQueue;
import app.toolbar.ToolbarController;
import com.mirerio.stagfuel.application.MainApplication;

/**
 * The mode selects the binding: 0 the application context, 1 a PresenterTaskQueue, 2 a
 * PictureCache, 3 a TooltipHelper, 4 a ToolbarController, and 5 a DeviceProvider. Only mode 5
 * stores a provider in module rather than a AppModule.
 */
public final class ContextFactory implements Factory {
   /**
    * Its expected type depends on mode: MainApplication for 0, 2 and 3, MainActivityHost for 1,
    * Context for 4, DeviceProvider for 5.
    */
   public final Provider dependency;
   /**
    * Typed Object because it holds an AppModule, or a Provider in mode 5; get() casts it per mode,
    * so a mismatch surfaces as ClassCastException.
    */
   public final Object module;
   public final int mode;

   @Override
   public final Object get() {
      int mode = this.mode;
      Provider dependency = this.dependency;
      Object moduleOrProvider = this.module;
      MainApplication application;
      MainActivityHost activityHost;
      switch(mode) {
      case 0:
         AppModule contextModule = (AppModule)moduleOrProvider;
         application = (MainApplication) dependency.get();
         // getClass() on the module only throws NullPointerException when no module was supplied;
         // the module adds nothing else to the result.
         contextModule.getClass();
         // The Kotlin intrinsic throws if the provider yielded null, and names the parameter in
         // its message.
         Intrinsics.checkNotNullParameter(application, "application");
         Context context = application.getApplicationContext();
         Intrinsics.checkNotNullExpressionValue(context, "application.applicationContext");
         return context;
      case 1:
         AppModule presenterModule = (AppModule)moduleOrProvider;
         activityHost = (MainActivityHost) dependency.get();
         presenterModule.getClass();
         Intrinsics.checkNotNullParameter(activityHost, "activityHolder");
         PresenterTaskQueue taskQueue = new PresenterTaskQueue(activityHost);
         return taskQueue;
      case 2:
         AppModule pictureModule = (AppModule)moduleOrProvider;
         application = (MainApplication) dependency.get();
         pictureModule.getClass();
         Intrinsics.checkNotNullParameter(application, "application");
         PictureCache pictureCache = new PictureCache(application);
         return pictureCache;
      case 3:
         AppModule tooltipModule = (AppModule)moduleOrProvider;
         application = (MainApplication) dependency.get();
         tooltipModule.getClass();
         Intrinsics.checkNotNullParameter(application, "application");
         TooltipHelper tooltipHelper = new TooltipHelper(application);
         return tooltipHelper;
      case 4:
         AppModule toolbarModule = (AppModule)moduleOrProvider;
         Context toolbarContext = (Context) dependency.get();
         toolbarModule.getClass();
         Intrinsics.checkNotNullParameter(toolbarContext, "context");
         ToolbarController toolbarController = new ToolbarController(toolbarContext);
         return toolbarController;
      // Any mode outside 0 to 4 lands here and treats module as a Provider, so the two-provider
      // constructor is the only one that works with this branch.
      default:
         Provider markerSourceProvider = (Provider)moduleOrProvider;
         DeviceProvider deviceProvider = (DeviceProvider) dependency.get();
         MarkerSource markerSource = (MarkerSource)markerSourceProvider.get();
         // A null DeviceProvider is rejected with the message Dagger uses for @Provides methods
         // that are not @Nullable.
         if (deviceProvider == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
         } else {
            return deviceProvider;
         }
      }
   }

   /**
    * Meant for modes 0 to 4. Passing mode 5 here stores an AppModule that would then fail the
    * Provider cast in get().
    */
   public ContextFactory(AppModule module, Provider dependency, int mode) {
      super();
      this.mode = mode;
      this.module = module;
      this.dependency = dependency;
   }

   /**
    * This constructor fixes mode 5. dependency supplies the DeviceProvider, and module supplies
    * the MarkerSource.
    */
   public ContextFactory(Provider dependency, Provider module) {
      super();
      this.mode = 5;
      this.dependency = dependency;
      this.module = module;
   }
}
