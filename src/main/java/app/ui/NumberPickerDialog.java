/*
 * Dialog for picking a number from a wheel of preformatted values built from min, max and step, or
 * typing it on its own numeric keypad. The constructor binds the layout views and wires the key,
 * backspace, minus and keypad-toggle listeners. It then fills values and sets the wheel to the
 * current value. Finally it adds a text watcher that moves the wheel to the first value starting
 * with the sign and the typed text. Typed input is kept in inputBuffer and shown in valueText. The
 * caller sets up the OK and cancel buttons after construction.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mirerio.picker.WheelView;
import com.mirerio.stagfuel.R;

import app.picker.StringWheelAdapter;

import java.util.Arrays;

public final class NumberPickerDialog extends Dialog {

	public Button cancelButton;
	public Button okButton;
	public WheelView wheel;
	public EditText valueText;
	public TextView minusText;
	public TableLayout keyboard;
	/**
	 * Wheel items in order: an item's index is its wheel position, which OkClickListener uses to
	 * read the chosen value.
	 */
	public final String[] values;
	public final boolean integerOnly;
	public final StringBuilder inputBuffer = new StringBuilder();
	/**
	 * Indices 0 to 9 hold the digit keys and index 10 the comma key, which the listeners enable or
	 * disable by that index.
	 */
	public final Button[] keyButtons = new Button[11];

	public NumberPickerDialog(Context context, String name, float minValue, float maxValue,
							  float currValue, float step, int decimalPlaces, boolean integerOnly) {
		super(context);
		this.integerOnly = integerOnly;

		setCancelable(true);
		setTitle(name);
		setContentView(R.layout.dialog_wheel);

		wheel = (WheelView) findViewById(R.id.wheel_view);
		okButton = (Button) findViewById(R.id.wheel_ok_button);
		cancelButton = (Button) findViewById(R.id.wheel_cancel_button);
		valueText = (EditText) findViewById(R.id.wheel_value_text);
		keyboard = (TableLayout) findViewById(R.id.wheel_numeric_keyboard);
		minusText = (TextView) findViewById(R.id.wheel_minus_text);

		keyButtons[0] = (Button) findViewById(R.id.key_0_button);
		keyButtons[1] = (Button) findViewById(R.id.key_1_button);
		keyButtons[2] = (Button) findViewById(R.id.key_2_button);
		keyButtons[3] = (Button) findViewById(R.id.key_3_button);
		keyButtons[4] = (Button) findViewById(R.id.key_4_button);
		keyButtons[5] = (Button) findViewById(R.id.key_5_button);
		keyButtons[6] = (Button) findViewById(R.id.key_6_button);
		keyButtons[7] = (Button) findViewById(R.id.key_7_button);
		keyButtons[8] = (Button) findViewById(R.id.key_8_button);
		keyButtons[9] = (Button) findViewById(R.id.key_9_button);
		keyButtons[10] = (Button) findViewById(R.id.key_coma_button);

		findViewById(R.id.key_backspace_button)
				.setOnClickListener(new DialogClickListener(this, 1));
		// A long press on backspace clears all input.
		findViewById(R.id.key_backspace_button)
				.setOnLongClickListener(new DialogLongClickListener(0, this));

		for (int i = 0; i < 11; i++) {
			Button key = keyButtons[i];
			// Each key, comma included, gets a listener that appends its own text. key is a new
			// local on each pass, so each listener holds its own button.
			key.setOnClickListener(new DialogActionListener(0, this, key));
		}

		findViewById(R.id.key_minus_button)
				.setOnClickListener(new DialogClickListener(this, 2));

		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// the ratio is used to show 6 rows vs. 4 rows
		float ratio = size.y / (float)size.x;
		// For example, a 1080x1920 display gives 1.78 and shows 4 rows, while a 1000x1600 display
		// gives 1.6 and shows 6.
		if (ratio >= 1.6f && ratio <= 1.63)
			wheel.setVisibleItems(6);
		else
			wheel.setVisibleItems(4);

		// The system soft keyboard is kept hidden, so digits come from the dialog's own keypad.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		int index = 0;
		NumberPickerDialog self = this;
		TextWatcher watcher;

		if (integerOnly) {
			// For example, min 0, max 10, step 2 gives 10/2+1 = 6 entries: 0, 2, 4, 6, 8, 10. With
			// max 9, the count is 9/2+1 = 5, and the loop stops once v reaches 10.
			values = new String[((int)maxValue - (int)minValue) / (int)step + 1];
			index = 0;
			for (int v = (int)minValue; v <= maxValue; v = (int)(v + step)) {
				values[index++] = String.valueOf(v);
			}

			String curr = Integer.toString((int)currValue);
			index = 0;
			// The current value is truncated and matched exactly. When nothing matches, index
			// becomes -1 and is passed to setCurrentItem as it is.
			for (String value : values) {
				if (value.equals(curr))
					break;
				index++;
			}
			if (index >= values.length)
				index = -1;
			wheel.setViewAdapter(new StringWheelAdapter<>(getContext(), values));
			wheel.setCurrentItem(index);

			watcher = new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Matching is by prefix and the first match wins. With values 5, 50, 55,
					// typing 5 selects 5 and typing 55 selects 55. With minus shown, typing 3
					// matches -3. No match leaves the wheel where it is.
					String typed = s.toString();
					if (!typed.isEmpty()) {
						String[] values = self.values;
						String value = self.minusText.getText() + typed;
						int index = 0;
						for (String v : values) {
							if (v.indexOf(value) == 0)
								break;
							index++;
						}
						if (index >= values.length)
							index = -1;
						if (index != -1) {
							self.wheel.setCurrentItem(index);
						}
					}
				}
			};
		} else {
			// The count is ceil(range/step)+1, floored at 0. For example, min 0, max 1, step 0.25
			// gives 4+1 = 5 entries. Prefilling with empty strings means any slot the loop below
			// does not reach holds an empty string rather than null.
			values = new String[Math.max(0, (int) Math.ceil((maxValue - minValue) / step) + 1)];
			Arrays.fill(values, "");

			index = 0;
			// minValue itself is advanced, so after this loop it no longer holds the lower bound.
			for (; minValue <= maxValue; minValue += step) {
				// String.format uses the default locale, so with a comma-decimal locale 0.25 at 2
				// places becomes 0,25, which matches text typed with the comma key.
				values[index++] = String.format("%." + decimalPlaces + "f", minValue);
			}

			String curr = String.format("%." + decimalPlaces + "f", currValue);
			index = 0;
			for (String value : values) {
				if (value.equals(curr))
					break;
				index++;
			}
			if (index >= values.length)
				index = -1;
			wheel.setViewAdapter(new StringWheelAdapter<>(getContext(), values));
			wheel.setCurrentItem(index);

			watcher = new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String typed = s.toString();
					// Text that starts or ends with a comma is incomplete, so the wheel stays
					// where it is. The sign is put before the typed text, as for integers.
					if (typed.isEmpty() || typed.charAt(0) == ',' || typed.charAt(typed.length() - 1) == ',')
						return;
					typed = self.minusText.getText() + typed;
					String[] values = self.values;
					int index = 0;
					for (String v : values) {
						// For example, typing 0,2 with values 0,00, 0,25 and 0,50 selects 0,25
						// through the prefix test.
						if (v.equals(typed) || v.indexOf(typed) == 0) {
							break;
						}
						index++;
					}
					if (index >= values.length)
						index = -1;
					if (index != -1) {
						self.wheel.setCurrentItem(index);
					}
				}
			};
		}

		valueText.addTextChangedListener(watcher);

		// In integer mode the comma key starts disabled, and the listeners that re-enable it do so
		// only when integerOnly is false.
		if (integerOnly)
			keyButtons[10].setEnabled(false);

		ImageButton toggleKeyboardButton = (ImageButton) findViewById(R.id.wheel_keyboard_button);

		Button.OnClickListener keyboardToggle = new DialogClickListener(this, 0);
		toggleKeyboardButton.setOnClickListener(keyboardToggle);

		// Tapping the value field also toggles the keypad.
		valueText.setOnClickListener(keyboardToggle);

		// hide keyboard by default
		keyboard.setVisibility(View.GONE);
	}
}
