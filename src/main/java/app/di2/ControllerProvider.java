package app.di2;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.obd.ObdController;

/**
 * Builds a new ObdStateController on each get(); its page count is fixed from hasObdConfig at that
 * moment.
 */
public final class ControllerProvider implements Factory {

  public final Provider<MainController> controllerProvider;

  public final Provider<ObdController> obdInterpreterProvider;

  public ControllerProvider(final MainController.Placeholder module, final Provider<MainController> controller, final Provider<ObdController> obdInterpreter) {
    this.controllerProvider = controller;
    this.obdInterpreterProvider = obdInterpreter;
  }

  @Override
  public final Object get() {
    return obdStateController(controllerProvider.get(), obdInterpreterProvider.get());
  }

  public static ObdStateController obdStateController(final MainController controller, final ObdController obdInterpreter) {
    return new ObdStateController(controller, obdInterpreter);
  }
}
