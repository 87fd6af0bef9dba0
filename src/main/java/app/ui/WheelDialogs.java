/*
 * Opens a NumberPickerDialog seeded from a button's current text. Its OK button writes the picked
 * value back to that button and notifies a listener, and its cancel button closes the dialog.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.mirerio.stagfuel.R;

public final class WheelDialogs {

	public interface ValueListener {
		void onValueSelected(final String value);
	}

	public static void show(Context context, String title, float min, float max, float step, int scale, Button button, int toggle, ValueListener listener) {
		NumberPickerDialog dialog;
		CharSequence text = button.getText();
		String value = text.toString();
		// The text is normalised before parsing: a comma becomes a dot and any "> " or "< " marker
		// is removed, so "< 1,5" parses as 1.5. Any other text makes parseFloat throw
		// NumberFormatException.
		value = value.replace(',', '.').replace("> ", "").replace("< ", "");
		float currentValue = Float.parseFloat(value);

		// A toggle of 1 selects integer-only mode, and any other value gives decimal mode with
		// scale places.
		dialog = new NumberPickerDialog(context, title, min, max, currentValue, step, scale, toggle == 1);

		text = context.getString(R.string.message_button_ok);
		View.OnClickListener okListener = new OkClickListener(dialog, button, listener);
		dialog.okButton.setText(text);
		dialog.okButton.setOnClickListener(okListener);
		dialog.okButton.setVisibility(View.VISIBLE);

		text = context.getString(R.string.dialog_cancel);
		View.OnClickListener cancelListener = new DialogClickListener(dialog, 3);
		dialog.cancelButton.setText(text);
		dialog.cancelButton.setOnClickListener(cancelListener);
		dialog.cancelButton.setVisibility(View.VISIBLE);

		dialog.show();
	}
}
