package app.config;

import android.os.Parcel;
import android.os.Parcelable;

import app.presenter.PresenterContext;

/**
 * A dialog request for PresenterTaskQueue. createModel puts the presenter that shows the dialog
 * into the context; the config itself is the state that presenter restores.
 */
public abstract class DialogConfig implements Parcelable {

    public boolean cancelable = true;

    public abstract void createModel(PresenterContext context);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cancelable ? 1 : 0);
    }
}
