/*
 * Click listener for the picker's OK button that writes the wheel's current value into the source
 * button's text, passes it to the value listener and cancels the dialog.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class OkClickListener implements View.OnClickListener {

	public final NumberPickerDialog dialog;
	public final TextView valueText;
	public final WheelDialogs.ValueListener callback;

	public OkClickListener(NumberPickerDialog dialog, Button button, WheelDialogs.ValueListener listener) {
		this.dialog = dialog;
		this.valueText = button;
		this.callback = listener;
	}

	@Override
	public void onClick(View view) {
		int idx = dialog.wheel.getCurrentItem();
		// The value comes from the wheel position, so the text written is the formatted wheel
		// item, not the typed text.
		String value = dialog.values[idx];
		valueText.setText(value);
		callback.onValueSelected(value);
		dialog.cancel();
	}
}
