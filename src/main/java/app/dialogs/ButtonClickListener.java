/*
 * Handles the PID dialog's buttons by the action code given at construction. Action 0 hands the
 * selected bits to the dialog's ObdController and closes the dialog. Action 1 checks every enabled
 * box and sets its bit. Any other code unchecks the enabled boxes and clears every bit, including
 * the bits of disabled PIDs.
 */
package app.dialogs;

import android.view.View;

import codec.BitsetIndex;

public final class ButtonClickListener implements View.OnClickListener {
	public final int action;
	public final ObdPidsDialog dialog;

	public ButtonClickListener(ObdPidsDialog parent, int action) {
		this.action = action;
		dialog = parent;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			case 0: // pids_exit
				// The first argument is the lowest selected PID code, or -1 from nextSetBit when
				// nothing is selected.
				BitsetIndex pids = new BitsetIndex(dialog.selectedPids.get(0) ? 0 : dialog.selectedPids.nextSetBit(0), dialog.selectedPids);
				dialog.pidStore.applyPidSet(pids);
				dialog.cancel();
				break;
			case 1: // pids_checkall
				for (int i = 0; i < dialog.checkBoxes.size(); i++) {
					if (dialog.checkBoxes.valueAt(i).isEnabled()) {
						dialog.checkBoxes.valueAt(i).setChecked(true);
						dialog.selectedPids.set(dialog.checkBoxes.keyAt(i),true);
					}
				}

				break;
			default: // pids_checknone
				for (int i = 0; i < dialog.checkBoxes.size(); i++) {
					if (dialog.checkBoxes.valueAt(i).isEnabled()) {
						dialog.checkBoxes.valueAt(i).setChecked(false);
					}
				}

				dialog.selectedPids.clear();
				break;
		}
	}
}
