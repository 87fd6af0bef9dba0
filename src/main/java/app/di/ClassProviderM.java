package app.di;

import e5.a_2;

/**
 * Each get() returns a new SubcomponentFactoryM bound to the given AppComponent.
 */
public final class ClassProviderM implements a_2 {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SubcomponentFactoryM();
      }

      public ClassProviderM(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
