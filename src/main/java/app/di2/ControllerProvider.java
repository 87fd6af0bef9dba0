package app.di2;

import factory.Injectable;

import inject.InstanceProvider;

import app.obd.ObdController;

/**
 * Builds a new ObdStateController on each get(); its page count is fixed from hasObdConfig at that
 * moment.
 */
public final class ControllerProvider implements Injectable {

  public final InstanceProvider<MainController> controllerProvider;

  public final InstanceProvider<ObdController> obdInterpreterProvider;

  public ControllerProvider(final MainController.Placeholder module, final InstanceProvider<MainController> controller, final InstanceProvider<ObdController> obdInterpreter) {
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
