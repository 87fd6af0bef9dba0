package app.error;

import app.base.ControllerPagerAdapter;

/**
 * Creates {@link ErrorController.ErrorControllerPresenter} instances for dependency injection.
 */
public final class ErrorPresenterFactory implements h4.b_2 {

    public final e5.a_2<ControllerPagerAdapter> adapterProvider;

    public ErrorPresenterFactory(e5.a_2<ControllerPagerAdapter> adapterProvider) {
        this.adapterProvider = adapterProvider;
    }

    @Override
    public final Object get() {
        // Each call fetches the adapter from its provider and wraps it in a new presenter.
        return new ErrorController.ErrorControllerPresenter(adapterProvider.get());
    }
}
