/*
 * Forwards a dialog button's clicks to the presenter's onButtonClicked, casting the view to
 * Button. Index 0 and any other index make exactly the same call.
 */
package app.bluetooth;

import android.view.View;
import android.widget.Button;

public final class ScanButtonListener implements View.OnClickListener {
    public final int index;
    public final BluetoothDialogPresenter owner;

    public ScanButtonListener(final BluetoothDialogPresenter owner, final int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (index) {
            case 0:
                owner.onButtonClicked((Button) view);
                return;
            default:
                owner.onButtonClicked((Button) view);
        }
    }
}
