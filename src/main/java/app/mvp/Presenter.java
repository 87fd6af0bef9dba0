package app.mvp;

import com.bluelinelabs.conductor.Router;

import kotlin.jvm.internal.Intrinsics;

public abstract class Presenter<T extends BaseView> {

    public T view;
    public Router router;

    public void attachView(T view) {
        this.view = view;
        onBindView(view);
    }

    /**
     * The view field is always cleared, whichever view is passed in.
     */
    public void detachView(T view) {
        onUnbindView(view);
        this.view = null;
    }

    /**
     * Called by attachView once the view is set; subclasses subscribe to their sources here.
     */
    public void onBindView(T view) {
    }

    /**
     * Called by detachView while the view is still set; subclasses dispose what onBindView started.
     */
    public void onUnbindView(T view) {
    }


    /**
     * Called by PresenterController when its controller is destroyed: releases the presenter's
     * subscriptions.
     */
    public abstract void init();


    public final Router getRouter() {
        Router router = this.router;
        // the router has to be assigned before it is read
        if (router == null) {
            Intrinsics.throwUninitializedPropertyAccessException("router");
            throw null;
        }
        return router;
    }
}
