/*
 * Dagger factory that builds an ErrorsPresenter from four providers.
 */
package app.ui.errors;

import com.mirerio.stagfuel.application.MainApplication;

import app.di.ExecutorFactory;
import app.error.ErrorDataInterpreter;
import app.presenter.PresenterTaskQueue;

import dagger.internal.Factory;
import dagger.internal.InstanceFactory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ErrorsPresenterFactory implements Factory {
    public final Provider<MainApplication> applicationProvider;
    public final Provider<ErrorDataInterpreter> errorDataInterpreterProvider;
    public final Provider<PresenterTaskQueue> popupManagerProvider;
    public final Provider<Scheduler> mainSchedulerProvider;

    /**
     * The InstanceFactory and ExecutorFactory are stored as the application and scheduler
     * providers; their values are not read until get() runs.
     */
    public ErrorsPresenterFactory(InstanceFactory moduleProvider, Provider errorDataInterpreterProvider, Provider popupManagerProvider, ExecutorFactory executorFactory) {
        this.applicationProvider = moduleProvider;
        this.errorDataInterpreterProvider = errorDataInterpreterProvider;
        this.popupManagerProvider = popupManagerProvider;
        this.mainSchedulerProvider = executorFactory;
    }

    @Override
    public final Object get() {
        // No caching: each call asks every provider again and returns a new presenter, with
        // arguments in constructor order.
        return new ErrorsController.ErrorsPresenter(applicationProvider.get(), errorDataInterpreterProvider.get(), popupManagerProvider.get(), mainSchedulerProvider.get());
    }
}
