package app.listeners;

import kotlin.jvm.internal.Intrinsics;
import picker.IndexSelectedListener;

/**
 * Forwards a picker selection to the screen's color setting.
 */
public final class IndexCallback implements IndexSelectedListener {
    public final WpgController.WpgPresenter controller;

    public IndexCallback(WpgController.WpgPresenter gasSettingsScreen) {
        this.controller = gasSettingsScreen;
    }

    @Override // picker.IndexSelectedListener
    public final void onIndexSelected(int index) {
        WpgController.WpgPresenter gasSettingsScreen = this.controller;
        Intrinsics.checkNotNullParameter(gasSettingsScreen, "this$0");
        // The picked index goes to setColor as is, with no range check here.
        gasSettingsScreen.setColor(index);
    }
}
