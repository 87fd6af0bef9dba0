/*
 * Wraps one of two MainApplication toolbar calls in a Runnable so it can be posted to another
 * thread or scheduler; the kind given at construction picks which call run makes.
 */
package app.di;

import com.mirerio.stagfuel.application.MainApplication;

/**
 * Kind 0 disables the toolbar actions, and every other kind enables them again.
 */
public final class ApplicationTask implements Runnable {
   public final int kind;
   public final MainApplication application;

   public ApplicationTask(MainApplication application, int kind) {
      this.kind = kind;
      this.application = application;
   }

   @Override
   public final void run() {
      switch (kind){
         case 0:
            MainApplication.disableToolbarActions(application);
            return;
         case 1:
         default:
            MainApplication.enableToolbarActions(application);
      }
   }
}
