/*
 * Click listener whose kind picks one action and fixes the types target and extra are cast to. The
 * actions are appending a number-picker key's text to the dialog input, starting Bluetooth
 * discovery, selecting a device address in a list adapter, and opening an OBD popup through the
 * presenter's popup manager.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.mirerio.stagfuel.ui.controller.bluetooth.BluetoothView;
import com.mirerio.stagfuel.ui.controller.main.obd.OBDView;

import app.bluetooth.BluetoothController;
import app.bluetooth.DeviceListAdapter;
import app.config.CustomDialogConfig;
import app.obd.protocol.UiActionHandler;
import app.obd2.ObdScreenPresenter;

public final class DialogActionListener implements View.OnClickListener {
	public final int kind;
	public final Object target;
	public final Object extra;

	public DialogActionListener(int kind, Object target, Object extra) {
		this.kind = kind;
		this.target = target;
		this.extra = extra;
	}

	@Override
	public void onClick(View view) {
		switch (kind) {
			case 0:
				NumberPickerDialog dialog = (NumberPickerDialog) target;
				Button button = (Button) extra;
				// disable comma button once a comma is added
				if (button.getText().equals(","))
					button.setEnabled(false);
				// The key's text, comma included, is appended and the whole buffer is shown again.
				// Setting the text fires the dialog's text watcher, which moves the wheel.
				CharSequence text = button.getText();
				dialog.inputBuffer.append(text);
				dialog.valueText.setText(dialog.inputBuffer.toString());
				return;

			case 1:
				BluetoothController.BluetoothPresenter bluetoothPresenter = (BluetoothController.BluetoothPresenter) target;
				BluetoothView bluetoothView = (BluetoothView) extra;
				bluetoothPresenter.startDiscovery(bluetoothView);
				return;

			case 2:
				DeviceListAdapter adapter = (DeviceListAdapter) target;
				String address = (String) extra;
				adapter.listener.onAddressSelected(address);
				// The row position comes from the clicked view's tag, which must hold an Integer.
				// The listener learns the address before the list is redrawn with the new
				// selection.
				adapter.selectedPosition = (Integer) view.getTag();
				adapter.notifyDataSetChanged();
				return;

			default:
				ObdScreenPresenter.ObdPresenterState presenter = (ObdScreenPresenter.ObdPresenterState) target;
				OBDView obdView = (OBDView) extra;
				// The popup is built from a UiActionHandler of kind 4 over the view and presenter,
				// then submitted. The returned stream is subscribed with no handlers, so its
				// result is not observed.
				UiActionHandler actions = new UiActionHandler(4, obdView, presenter);
				CustomDialogConfig popup = new CustomDialogConfig(actions, false);
				presenter.popupManager.submitObject(popup).subscribe();
				return;
		}
	}
}
