/*
 * A dialog request whose presenter is a CustomDialogPresenter built from the caller's
 * DialogFactory and context.
 */
package app.config;

import app.dialog.CustomDialogPresenter;
import app.presenter.PresenterContext;

/**
 * A dialog built by the caller's factory.
 */
public class CustomDialogConfig extends ValueDialogConfig {

    public final CustomDialogPresenter.DialogFactory factory;

    public CustomDialogConfig(CustomDialogPresenter.DialogFactory factory) {
        this.factory = factory;
    }

    public CustomDialogConfig(CustomDialogPresenter.DialogFactory factory, boolean cancelable) {
        this(factory);
        // Set after this(factory), replacing the default true that DialogConfig gives.
        this.cancelable = cancelable;
    }

    @Override
    public void createModel(PresenterContext context) {
        context.model = new CustomDialogPresenter(context.context, factory);
    }
}
