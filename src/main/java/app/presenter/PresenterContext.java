/*
 * Carries the activity into a dialog config's createModel, which leaves the built dialog model in
 * model for the queue to read back.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;

import app.dialog.AbstractDialogPresenter;

public final class PresenterContext {

    public final Context context;
    public AbstractDialogPresenter model;

    public PresenterContext(Activity activity) {
		this.context = activity;
    }
}
