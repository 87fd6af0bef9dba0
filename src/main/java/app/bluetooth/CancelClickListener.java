/*
 * Cancels the dialog when its button is tapped, so the dialog's cancel listener runs just as it
 * would for a back press.
 */
package app.bluetooth;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface$OnClickListener
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
    }
}
