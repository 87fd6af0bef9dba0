package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.mirerio.stagfuel.R;

public final class WheelDialogs {

	public interface ValueListener {
		void onValueSelected(final String value);
	}

	public static void show(Context ctx, String title, float min, float max, float step, int scale, Button view, int toggle, ValueListener listener) {
		NumberPickerDialog dialog;
		CharSequence text = view.getText();
		String value = text.toString();
		// Makes the button text parseable: "> 1,5" becomes "1.5".
		value = value.replace(',', '.').replace("> ", "").replace("< ", "");
		float defval = Float.parseFloat(value);

		// Only toggle 1 makes the dialog integer-only.
		dialog = new NumberPickerDialog(ctx, title, min, max, defval, step, scale, toggle == 1);

		text = ctx.getString(R.string.message_button_ok);
		View.OnClickListener ocl = new OkClickListener(dialog, view, listener);
		dialog.okButton.setText(text);
		dialog.okButton.setOnClickListener(ocl);
		dialog.okButton.setVisibility(View.VISIBLE);

		text = ctx.getString(R.string.dialog_cancel);
		// kind 3 falls through to the default branch, which cancels the dialog.
		View.OnClickListener ocl2 = new DialogClickListener(dialog, 3);
		dialog.cancelButton.setText(text);
		dialog.cancelButton.setOnClickListener(ocl2);
		dialog.cancelButton.setVisibility(View.VISIBLE);

		dialog.show();
	}
}
