package app.listeners;

import android.content.DialogInterface;
import kotlin.jvm.internal.Intrinsics;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final WpgController.WpgPresenter controller;
    public final int choice;

    public DialogChoiceListener(WpgController.WpgPresenter gasSettingsScreen, int choice) {
        this.controller = gasSettingsScreen;
        this.choice = choice;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        WpgController.WpgPresenter gasSettingsScreen = this.controller;
        Intrinsics.checkNotNullParameter(gasSettingsScreen, "this$0");
        // The choice fixed at construction is used, and the clicked position `which` is ignored.
        gasSettingsScreen.setColor(this.choice);
        // setColor runs first so the wheels redraw with the new color.
        gasSettingsScreen.updateColorWheels();
    }
}
