package app.di;

import e5.a_2;

/**
 * Each get() returns a new SubcomponentFactoryK bound to the given AppComponent.
 */
public final class ClassProviderK implements a_2 {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SubcomponentFactoryK();
      }

      public ClassProviderK(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
