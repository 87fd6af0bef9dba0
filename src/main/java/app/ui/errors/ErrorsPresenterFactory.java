package app.ui.errors;

import com.mirerio.stagfuel.application.MainApplication;

import app.di.ExecutorFactory;
import interpreter.ErrorDataInterpreter;
import app.presenter.PresenterTaskQueue;

import i4.n_2;

/**
 * get() builds a new presenter on every call and asks each provider anew.
 */
public final class ErrorsPresenterFactory implements h4.b_2 {
    public final e5.a_2<MainApplication> applicationProvider;
    public final e5.a_2<ErrorDataInterpreter> errorDataInterpreterProvider;
    public final e5.a_2<PresenterTaskQueue> popupManagerProvider;
    public final e5.a_2<n_2> mainSchedulerProvider;

    /**
     * moduleProvider supplies the application and executorFactory the main scheduler; get() passes
     * them in the presenter's parameter order.
     */
    public ErrorsPresenterFactory(h4.c_2 moduleProvider, e5.a_2 errorDataInterpreterProvider, e5.a_2 popupManagerProvider, ExecutorFactory executorFactory) {
        this.applicationProvider = moduleProvider;
        this.errorDataInterpreterProvider = errorDataInterpreterProvider;
        this.popupManagerProvider = popupManagerProvider;
        this.mainSchedulerProvider = executorFactory;
    }

    @Override
    public final Object get() {
        return new ErrorsController.ErrorsPresenter(applicationProvider.get(), errorDataInterpreterProvider.get(), popupManagerProvider.get(), mainSchedulerProvider.get());
    }
}
