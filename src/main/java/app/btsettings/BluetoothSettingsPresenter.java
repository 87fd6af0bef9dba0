package app.btsettings;

import android.widget.EditText;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.bluetooth.bluetoothsettings.BluetoothSettingsView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.base.Layout;
import app.decode.Command;
import app.device.Packet;
import app.feedback.TooltipHelper;
import app.mvp.BaseView;
import app.mvp.Presenter;
import app.mvp.PresenterController;
import app.obd.protocol.DeviceController;
import app.obd.protocol.UiActionHandler;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/**
 * The Bluetooth-module configuration screen, opened from the Bluetooth screen's configuration
 * action: a new code for the controller's Bluetooth module is typed in and sent with
 * POLECENIE_KONFIGURACJA_BT.
 */
@Layout(R.layout.controller_bluetooth_settings)
public final class BluetoothSettingsPresenter extends PresenterController<BluetoothSettingsPresenter.State, BluetoothSettingsView> {

    /**
     * anchor is the attached view, null while none is.
     */
    public static final class State extends Presenter<BaseView> {
        public final DeviceController initInterpreter;
        public final TooltipHelper tooltip;
        public final Scheduler mainScheduler;
        public BluetoothSettingsView anchor;
        public Disposable saveSubscription;

        public State(DeviceController initInterpreter, TooltipHelper tooltip, Scheduler mainScheduler) {
            this.initInterpreter = initInterpreter;
            this.tooltip = tooltip;
            this.mainScheduler = mainScheduler;
        }

        @Override
        public final void init() {
        }

        @Override
        public final void attachView(BaseView baseView) {
            BluetoothSettingsView view = (BluetoothSettingsView) baseView;
            super.attachView(view);
            anchor = view;
            view.findCachedView(R.id.saveCodeButton).setOnClickListener(v -> saveCode(view));
        }

        @Override
        public final void detachView(BaseView baseView) {
            if (saveSubscription != null) {
                saveSubscription.dispose();
            }
            anchor = null;
            super.detachView(baseView);
        }

        /**
         * Sends the typed code (parameter 0, the code as ASCII digits). A reply counts as saved; no
         * reply within a second (the frame reader drops an error reply unreported) or a failed link
         * counts as not saved; UiActionHandler(3) tells the user.
         */
        public final void saveCode(BluetoothSettingsView view) {
            String code = ((EditText) view.findCachedView(R.id.codeEditText)).getText().toString();
            if (saveSubscription != null) {
                saveSubscription.dispose();
            }
            saveSubscription = initInterpreter.sendRequest(new Packet(initInterpreter.connection, Command.POLECENIE_KONFIGURACJA_BT, (byte) 0, code.getBytes(StandardCharsets.US_ASCII)))
                    .timeout(1L, TimeUnit.SECONDS)
                    .firstOrError()
                    .map(reply -> Boolean.TRUE)
                    .onErrorReturnItem(Boolean.FALSE)
                    .observeOn(mainScheduler)
                    .subscribe(new UiActionHandler(3, this, view));
        }
    }
}
