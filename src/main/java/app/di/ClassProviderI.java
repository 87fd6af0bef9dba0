package app.di;

import e5.a_2;

/**
 * Each get() returns a new SubcomponentFactoryI bound to the given AppComponent.
 */
public final class ClassProviderI implements a_2 {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SubcomponentFactoryI();
      }

      public ClassProviderI(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
