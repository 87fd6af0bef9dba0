/*
 * Dagger factory that builds a new ErrorTabAdapter on each get call from the application and error
 * controller its providers supply; the adapter uses that controller as its host.
 */
package app.error;

import com.mirerio.stagfuel.application.MainApplication;

import dagger.internal.Factory;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Creates {@link ErrorTabAdapter} instances for dependency injection.
 */
public final class ErrorTabAdapterFactory implements Factory {

    public final ErrorController.ErrorControllerModule module;
    public final Provider<MainApplication> applicationProvider;
    public final Provider<ErrorController> controllerProvider;

    /**
     * Dagger's InstanceFactory is itself a Provider, so the raw arguments are stored as typed
     * providers, and the unchecked warning covers that raw-to-generic assignment.
     */
    @SuppressWarnings("unchecked")
    public ErrorTabAdapterFactory(ErrorController.ErrorControllerModule module, InstanceFactory applicationProvider,
                                  InstanceFactory controllerProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.controllerProvider = controllerProvider;
    }

    @Override
    public final Object get() {
        MainApplication application = applicationProvider.get();
        ErrorController controller = controllerProvider.get();

        return new ErrorTabAdapter(application, controller);
    }
}
