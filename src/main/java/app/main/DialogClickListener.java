/*
 * Handles a dialog button click by acting on a target whose type depends on kind: kinds 0 and 1
 * treat it as the main activity and ask for location or Bluetooth permissions, and any other kind
 * passes true to a message dialog presenter.
 */
package app.main;

import androidx.core.app.ActivityCompat;

import android.content.DialogInterface;

import app.dialog.MessageDialogPresenter;

import com.mirerio.stagfuel.activity.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The clicked button (which) is not checked, and a target of the wrong type for its kind
        // fails with a ClassCastException.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
                ActivityCompat.requestPermissions(activity, permissions, activity.getLocationPermissionRequestCode());
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                String[] permissions = activity.getBluetoothPermissions();
                ActivityCompat.requestPermissions(activity, permissions, activity.getBluetoothPermissionRequestCode());
                break;
            }
            default:
                ((MessageDialogPresenter) target).deliverResult(true);
                break;
        }
    }
}
