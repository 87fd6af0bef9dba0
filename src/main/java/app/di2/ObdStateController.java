package app.di2;

import java.util.Deque;

import app.obd.ObdController;

import app.fuel2.FuelController;

import app.obd2.ObdScreenPresenter;

import app.parameters.ParametersController;

import navigation.ControllerTransaction;

import pager.ControllerPagerAdapter;

import app.mvp.PresenterController;

/**
 * Pager adapter with two pages, or three once an OBD configuration exists; notifyChanged never
 * lowers the count.
 */
public final class ObdStateController extends ControllerPagerAdapter {

  // Number of pages: three once an OBD configuration exists, otherwise two.
  public int state;

  public final ObdController obdInterpreter;

  public ObdStateController(final MainController controller, final ObdController obdInterpreter) {
    super(controller);
    this.obdInterpreter = obdInterpreter;
    state = obdInterpreter.hasObdConfig() ? 3 : 2;
  }

  @Override
  public final void notifyChanged() {
    // Once the count is 3 it is kept, and no change is signalled.
    if (state != 3) {
      state = !obdInterpreter.hasObdConfig() ? 2 : 3;
      super.notifyChanged();
    }
  }

  @Override
  public final void configureRouter(final com.bluelinelabs.conductor.e router, final int state) {
    // Only a router with an empty deque gets a root, so repeat calls push no duplicates; state
    // here is the page position.
    if (((Deque) router.a.d).size() <= 0) {
      PresenterController controller = null;
      switch (state) {
        case 0: controller = new FuelController(); break;
        case 1: controller = new ParametersController(); break;
        case 2: controller = new ObdScreenPresenter(); break;
      }
      if (controller != null) {
        router.E(new ControllerTransaction(controller));
      }
    }
  }

  @Override
  public final int getPageCount() {
    return state;
  }
}
