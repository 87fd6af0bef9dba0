/*
 * Long-click listener whose kind picks one of three actions. The actions are clearing a number
 * picker's input, pushing a WpgController when the device is initialized or otherwise showing a
 * no-connection toast, and forwarding a long press on a dashboard's LED view.
 */
package app.ui;

import android.view.View;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.view.DashboardView;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import app.listeners.WpgController;
import app.parameters.ParametersController;
import app.transition.TransitionHandler;
import app.ui3.DashboardClearConsumer;

import dashboard.CachedPictureView;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public final class DialogLongClickListener implements View.OnLongClickListener {

	public final int kind;
	public final Object target;

	public DialogLongClickListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public boolean onLongClick(View v) {
		switch (kind) {
			case 0:
				NumberPickerDialog dialog = (NumberPickerDialog) target;
				// Clears all typed input and enables the comma key again, unless integer-only.
				dialog.inputBuffer.delete(0, dialog.inputBuffer.length());
				dialog.valueText.setText("");
				dialog.keyButtons[10].setEnabled(!dialog.integerOnly);
				// Returning false leaves the long press unconsumed, so the click that follows
				// still reaches the backspace listener, which then finds the text empty and does
				// nothing.
				return false;

			case 1:
				ParametersController.ParametersPresenter presenter = (ParametersController.ParametersPresenter) target;

				if (presenter.initInterpreter.deviceInitialized) {
					Controller mainController = presenter.mainController;
					// The same handler instance animates both the push and a later pop of this
					// controller.
					TransitionHandler changeHandler = new TransitionHandler();
					Router router = mainController.getRouter();
					WpgController controller = new WpgController();
					RouterTransaction transaction = RouterTransaction.with(controller);
					transaction.pushChangeHandler(changeHandler);
					transaction.popChangeHandler(changeHandler);
					router.pushController(transaction);
				} else
					presenter.toastHandler.showMessage(presenter.mainApplication.getString(R.string.plot_no_connection_text));

				// Kind 1 consumes the long press in both branches.
				return true;

			default:
				DashboardView dashboard = (DashboardView) target;
				// touched blocks repeats. A one-second timer then runs DashboardClearConsumer.
				if (!dashboard.touched) {
					dashboard.touched = true;
					Observable.timer(1L, TimeUnit.SECONDS)
							.subscribe(new DashboardClearConsumer(dashboard, 1));
					CachedPictureView ledView = dashboard.ledView;
					// The press is forwarded only if the last recorded touch point lies inside the
					// LED view's rectangle and that view has a listener. The device vibrates for
					// 200 ms before the call.
					if (ledView.getRect().contains(dashboard.touchX, dashboard.touchY) && ledView.longClickListener != null) {
						ledView.vibrator.vibrate(200);
						ledView.longClickListener.onLongClick(ledView);
					}
				}
		}
		// The dashboard case reaches this line and returns false, like the number-picker case.
		return false;
	}
}
