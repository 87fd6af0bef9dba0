/*
 * Click listener for a NumberPickerDialog whose kind picks one action. The actions are toggling
 * the dialog's numeric keypad, deleting the last typed character, setting the minus sign from a
 * toggle button, or, for any other kind, cancelling the dialog.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

public final class DialogClickListener implements View.OnClickListener {

	public final int kind;

	public final NumberPickerDialog dialog;

	public DialogClickListener(NumberPickerDialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0:
				onToggleKeyboardClick(dialog);
				break;
			case 1:
				onBackspaceButtonClick(dialog);
				break;
			case 2:
				onMinusButtonClick(dialog, (ToggleButton) v);
				break;
			default:
				dialog.cancel();
		}
	}

	protected void onToggleKeyboardClick(final NumberPickerDialog dialog) {
		View keyboard = dialog.keyboard;
		// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, and VISIBLE becomes
		// GONE.
		keyboard.setVisibility(keyboard.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	protected void onBackspaceButtonClick(final NumberPickerDialog dialog) {
		// The emptiness check uses the shown text, while deletion uses inputBuffer. The other
		// listeners in these files set the shown text from inputBuffer each time they change it.
		if (!TextUtils.isEmpty(dialog.valueText.getText())) {
			StringBuilder buffer = dialog.inputBuffer;
			int last = buffer.length() - 1;
			// check if a comma was deleted from the buffer, enable comma button in case
			if (buffer.charAt(last) == ',' && !dialog.integerOnly)
				dialog.keyButtons[10].setEnabled(true);
			buffer.deleteCharAt(last);
			dialog.valueText.setText(buffer.toString());
		}
	}

	protected void onMinusButtonClick(final NumberPickerDialog dialog, final ToggleButton minusButton) {
		// The sign sits in its own view, outside inputBuffer, and the text watchers put it in
		// front of the typed text when they match wheel values.
		dialog.minusText.setText(minusButton.isChecked() ? "-" : "");
		// trigger onTextChange listener to move wheel to appropriate position
		final EditText valueText = dialog.valueText;
		valueText.setText(valueText.getText());
	}
}
