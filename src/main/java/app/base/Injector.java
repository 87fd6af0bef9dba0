package app.base;

import com.bluelinelabs.conductor.Controller;

import dagger.android.AndroidInjector;

/**
 * Injects controllers. PresenterController looks for it on its parent controllers, then on the
 * activity and the application.
 */
public interface Injector {
    AndroidInjector<Controller> controllerInjector();
}
