/*
 * Dagger factory that builds a new ErrorControllerPresenter on each get call, asking the provider
 * for the pager adapter each time.
 */
package app.error;

import com.bluelinelabs.conductor.support.RouterPagerAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates {@link ErrorController.ErrorControllerPresenter} instances for dependency injection.
 */
public final class ErrorPresenterFactory implements Factory {

    public final Provider<RouterPagerAdapter> adapterProvider;

    public ErrorPresenterFactory(Provider<RouterPagerAdapter> adapterProvider) {
        this.adapterProvider = adapterProvider;
    }

    @Override
    public final Object get() {
        return new ErrorController.ErrorControllerPresenter(adapterProvider.get());
    }
}
