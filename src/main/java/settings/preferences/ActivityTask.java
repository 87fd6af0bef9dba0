package settings.preferences;

import android.app.Dialog;

import app.dialog.CustomDialogPresenter;
import app.dialogs.CalibrationDialog;
import app.dialogs.GasConfigDialog;
import app.dialogs.OptionsDialog;
import app.main.MainActivityHost;

/**
 * Builds one of the settings screen's dialogs on the current activity: kind 0 the consumption
 * calibration, 1 the gas tank configuration, 2 the fuel widgets' visibility.
 */
public final class ActivityTask implements CustomDialogPresenter.DialogFactory<Dialog> {
    public final MainActivityHost activityHost;
    public final int kind;

    public ActivityTask(MainActivityHost activityHost, int kind) {
        this.activityHost = activityHost;
        this.kind = kind;
    }

    @Override
    public Dialog create() {
        switch (kind) {
            case 0:
                return new CalibrationDialog(activityHost);
            case 1:
                return new GasConfigDialog(activityHost);
            default:
                return new OptionsDialog(activityHost);
        }
    }
}
