package app.listeners;

import android.content.DialogInterface;
import listeners.WPGSettings.GasSettingsScreen;
import kotlin.jvm.internal.Intrinsics;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final GasSettingsScreen controller;
    public final int choice;

    public DialogChoiceListener(GasSettingsScreen gasSettingsScreen, int choice) {
        this.controller = gasSettingsScreen;
        this.choice = choice;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        GasSettingsScreen gasSettingsScreen = this.controller;
        Intrinsics.checkNotNullParameter(gasSettingsScreen, "this$0");
        // The choice fixed at construction is used, and the clicked position `which` is ignored.
        gasSettingsScreen.setColor(this.choice);
        // setColor runs first so the wheels redraw with the new color.
        gasSettingsScreen.updateColorWheels();
    }
}
