package app.di;

import com.mirerio.stagfuel.application.MainApplication;
import com.squareup.leakcanary.RefWatcher;

/**
 * The AppComponent that the builder returns (callers cast to either name).
 */
public final class DaggerAppComponent extends AppComponent {

   DaggerAppComponent(MainApplication application, RefWatcher refWatcher) {
      super(application, refWatcher);
   }

   public static AppComponent.AppComponentBuilder builder() {
      return new AppComponent.AppComponentBuilder();
   }
}
