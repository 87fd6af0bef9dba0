package app.di2;

import factory.Injectable;

import factory.ModuleProvider;

import inject.InstanceProvider;

public final class ControllerFieldProvider implements Injectable {

  public final InstanceProvider<MainController> controllerProvider;

  public ControllerFieldProvider(final MainController.Placeholder module, final ModuleProvider controller) {
    this.controllerProvider = controller;
  }

  @Override
  public final Object get() {
    return retainViewState(controllerProvider.get());
  }

  /**
   * Returns the controller's retainViewMode field, read on each get() rather than cached.
   */
  public static Object retainViewState(final MainController controller) {
    return controller.retainViewMode;
  }
}
