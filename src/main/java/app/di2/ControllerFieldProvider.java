/*
 * Dagger Factory that, on each get(), takes a MainController from the stored provider and returns
 * its retainViewMode field; the static retainViewState does the field read without needing a
 * provider.
 */
package app.di2;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllerFieldProvider implements Factory {

  public final Provider<MainController> controllerProvider;

  public ControllerFieldProvider(final MainController.Placeholder module, final Factory<MainController> controller) {
    this.controllerProvider = controller;
  }

  @Override
  public final Object get() {
    return retainViewState(controllerProvider.get());
  }

  public static Object retainViewState(final MainController controller) {
    return controller.retainViewMode;
  }
}
