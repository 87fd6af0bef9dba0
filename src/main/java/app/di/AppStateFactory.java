package app.di;

import dagger.internal.Factory;

import app.main.MainActivityHost;
import app.module.AppModule;

public final class AppStateFactory implements Factory {
   public final AppModule module;
   public final int mode;

   public AppStateFactory(AppModule module, int mode) {
      this.mode = mode;
      this.module = module;
   }

   @Override
   public final Object get() {
      // Mode 0 returns a new MainActivityHost and any other mode a new AppVariables. getClass() only
      // makes a null module fail early with NullPointerException.
      switch (this.mode) {
         case 0:
            this.module.getClass();
            return new MainActivityHost();
         default:
            this.module.getClass();
            return new AppVariables();
      }
   }
}
