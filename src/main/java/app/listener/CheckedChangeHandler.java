package app.listener;

import android.widget.CompoundButton;

import app.dialogs.ObdPidsDialog;

/**
 * Check box handler; kind 2 is a PID box of ObdPidsDialog, whose bit in selectedPids follows the
 * box (the box is found by identity among the dialog's boxes, keyed by PID code).
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (kind == 2) {
            ObdPidsDialog dialog = (ObdPidsDialog) target;
            int index = dialog.checkBoxes.indexOfValue((android.widget.CheckBox) buttonView);
            if (index >= 0) {
                dialog.selectedPids.set(dialog.checkBoxes.keyAt(index), isChecked);
            }
        }
    }
}
