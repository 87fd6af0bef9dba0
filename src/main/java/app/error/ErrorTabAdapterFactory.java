package app.error;

import com.mirerio.stagfuel.application.MainApplication;

/**
 * Creates {@link ErrorTabAdapter} instances for dependency injection.
 */
public final class ErrorTabAdapterFactory implements h4.b_2 {

    public final ErrorController.ErrorControllerModule module;
    public final e5.a_2<MainApplication> applicationProvider;
    public final e5.a_2<ErrorController> controllerProvider;

    @SuppressWarnings("unchecked")
    public ErrorTabAdapterFactory(ErrorController.ErrorControllerModule module, h4.c_2 applicationProvider,
                                  h4.c_2 controllerProvider) {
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
