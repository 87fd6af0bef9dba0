/*
 * get() resolves the MainController provider and then the ObdController provider and passes both
 * to the static pagerAdapter. The controller becomes the adapter's host through
 * RouterPagerAdapter's constructor, while the ObdController stays in the adapter to work out its
 * page count.
 */
package app.di2;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.obd.ObdController;

/**
 * Builds a new MainPagerAdapter on each get(); its page count is fixed from hasObdConfig at that
 * moment.
 */
public final class ControllerProvider implements Factory {

  public final Provider<MainController> controllerProvider;

  public final Provider<ObdController> obdControllerProvider;

  public ControllerProvider(final MainController.Placeholder module, final Provider<MainController> controller, final Provider<ObdController> obdController) {
    this.controllerProvider = controller;
    this.obdControllerProvider = obdController;
  }

  @Override
  public final Object get() {
    return pagerAdapter(controllerProvider.get(), obdControllerProvider.get());
  }

  public static MainPagerAdapter pagerAdapter(final MainController controller, final ObdController obdController) {
    return new MainPagerAdapter(controller, obdController);
  }
}
