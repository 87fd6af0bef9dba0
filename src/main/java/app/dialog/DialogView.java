/*
 * The contract each dialog presenter meets so a StatePresenter can show, query and close it.
 */
package app.dialog;

import android.os.Parcelable;

public interface DialogView<D extends Parcelable,R> {

    boolean isActive();

    void dismiss(boolean release);

    void restore(Parcelable config, StatePresenter stage);
}
