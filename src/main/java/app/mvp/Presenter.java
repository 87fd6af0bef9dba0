package app.mvp;

import com.bluelinelabs.conductor.Router;

import kotlin.jvm.internal.Intrinsics;

public abstract class Presenter<T extends BaseView> {

    public T view;
    public Router router;

    public void attachView(T view) {
        this.view = view;
    }

    /**
     * The argument is ignored; the view is always cleared, whichever view is passed in.
     */
    public void detachView(T view) {
        this.view = null;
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
