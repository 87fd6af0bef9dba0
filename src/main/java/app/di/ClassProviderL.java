package app.di;

import e5.a_2;

/**
 * Each get() returns a new SubcomponentFactoryL bound to the given AppComponent.
 */
public final class ClassProviderL implements a_2 {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SubcomponentFactoryL();
      }

      public ClassProviderL(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
