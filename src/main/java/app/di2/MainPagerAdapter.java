package app.di2;

import com.bluelinelabs.conductor.Router;

import app.obd.ObdController;

import app.fuel2.FuelController;

import app.obd2.ObdScreenPresenter;

import app.parameters.ParametersController;

import com.bluelinelabs.conductor.RouterTransaction;

import com.bluelinelabs.conductor.support.RouterPagerAdapter;

import app.mvp.PresenterController;

/**
 * Pager adapter with two pages, or three once an OBD configuration exists; notifyDataSetChanged
 * never lowers the count.
 */
public final class MainPagerAdapter extends RouterPagerAdapter {

  // Number of pages: three once an OBD configuration exists, otherwise two.
  public int pageCount;

  public final ObdController obdController;

  public MainPagerAdapter(final MainController controller, final ObdController obdController) {
    super(controller);
    this.obdController = obdController;
    pageCount = obdController.hasObdConfig() ? 3 : 2;
  }

  @Override
  public final void notifyDataSetChanged() {
    // Once the count is 3 it is kept, and no change is signalled.
    if (pageCount != 3) {
      pageCount = !obdController.hasObdConfig() ? 2 : 3;
      super.notifyDataSetChanged();
    }
  }

  @Override
  public final void configureRouter(final Router router, final int position) {
    // Only a router with an empty backstack gets a root, so repeat calls push no duplicates.
    if (router.getBackstackSize() <= 0) {
      PresenterController controller = null;
      switch (position) {
        case 0: controller = new FuelController(); break;
        case 1: controller = new ParametersController(); break;
        case 2: controller = new ObdScreenPresenter(); break;
      }
      if (controller != null) {
        router.setRoot(RouterTransaction.with(controller));
      }
    }
  }

  @Override
  public final int getCount() {
    return pageCount;
  }
}
