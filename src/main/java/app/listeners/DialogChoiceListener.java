/*
 * Applies a fixed color choice when a dialog button is clicked. The choice captured at
 * construction is passed to the presenter's setColor, and then the color wheels are refreshed so
 * they show it. The clicked button index is ignored.
 */
package app.listeners;

import android.content.DialogInterface;
import kotlin.jvm.internal.Intrinsics;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final WpgController.WpgPresenter presenter;
    public final int choice;

    public DialogChoiceListener(WpgController.WpgPresenter presenter, int choice) {
        this.presenter = presenter;
        this.choice = choice;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        WpgController.WpgPresenter presenter = this.presenter;
        Intrinsics.checkNotNullParameter(presenter, "this$0");
        presenter.setColor(this.choice);
        presenter.updateColorWheels();
    }
}
