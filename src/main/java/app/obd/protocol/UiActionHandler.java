/*
 * Bundles several unrelated callbacks into one class, selected by kind and by which interface is
 * called; first and second hold the two captured objects each case needs. As an Action it finishes
 * connect-reply handling for ProcessingObserver, and as a DialogFactory it builds the OBD PIDs
 * dialog. As a Consumer it updates the parameter session on device state events (kind 1), shows
 * the result of saving a Bluetooth code (kind 3), starts discovery after permission results (kind
 * 2), or shows an error dialog for any other kind. The casts fail when the objects passed do not
 * match what the path expects.
 */
package app.obd.protocol;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.bluetooth.BluetoothController;
import app.btsettings.BluetoothSettingsPresenter;
import app.device.Packet;
import app.dialog.CustomDialogPresenter;
import app.dialog.ErrorDialogData;
import app.dialogs.ObdPidsDialog;
import app.events.DeviceStateEvent;
import app.feedback.TooltipHelper;
import app.fuel.FlagHolder;
import app.fuel.ParamFlags;
import app.fuel.ParamReader;
import app.fuel.ParamSession;
import app.log.DebugLog;
import app.stats.FuelUsageStats;
import app.model.ModelUtils;
import app.obd2.ObdScreenPresenter;
import app.presenter.PresenterTaskQueue;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.ui.controller.bluetooth.BluetoothView;
import com.mirerio.stagfuel.ui.controller.bluetooth.bluetoothsettings.BluetoothSettingsView;
import com.mirerio.stagfuel.ui.controller.main.obd.OBDView;
import splash.SplashController;
import splash.SplashTask;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class UiActionHandler implements Action, Consumer<Object>, CustomDialogPresenter.DialogFactory
{

    /**
     * Selects the branch in accept only; run and create ignore it.
     */
    public final int kind;
    /**
     * What this holds depends on the path: the ProcessingObserver for run, the OBDView for create,
     * and per kind in accept.
     */
    public final Object first;
    public final Object second;

    public UiActionHandler(int kind, final Object first, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Dialog create() {
        // create expects first to be the OBDView and second the presenter state; a null state
        // fails the check below.
        final View obdView = (OBDView) first;
        final ObdScreenPresenter.ObdPresenterState presenterState = (ObdScreenPresenter.ObdPresenterState) second;


        Intrinsics.checkNotNullParameter(presenterState, "this$0");
        return new ObdPidsDialog(obdView.getContext(),
                presenterState.obdInterpreter);
    }

    @Override
    public final void accept(final Object it)
    {
        switch (this.kind) {
            case 1: {
                    final ParamSession session = (ParamSession) first;
                    final DeviceController controller = (DeviceController) second;
                    final DeviceStateEvent event = (DeviceStateEvent) it;

                        // A new driver serial number zeroes the accumulated fuel amount and time.
                        if (event == DeviceStateEvent.DRIVER_SERIAL_NUMBER_CHANGED) {
                            final FuelUsageStats stats = session.usageStats;
                            stats.amount = 0.0;
                            stats.time = 0L;
                        } else if (event != DeviceStateEvent.STATE_INITIALIZING && event == DeviceStateEvent.STATE_INITIALIZED) {
                            DebugLog.log("ParameterDataInterpreter", "STATE_INITIALIZED");
                            // Without firmware data, the current reader is left as it is.
                            if (controller.firmware != null) {
                                final int modelCode = controller.firmware.model;

                                DebugLog.log("ParameterDataInterpreter", " model: "  + modelCode);

                                final FlagHolder logQueue = ParamSession.LOG_QUEUE;
                                // Any reader already in the shared LOG_QUEUE is closed before it
                                // is dropped, so current is null at the next check and a new flag
                                // set is always installed.
                                if (logQueue.current != null) {
                                    ((ParamReader) logQueue.current).close();
                                    logQueue.current = null;
                                }

                                if (logQueue.current == null) {
                                    // Extended models get ParamFlags(1), basic models
                                    // ParamFlags(0) and any other model ParamFlags(2); the
                                    // extended test is checked first.
                                    logQueue.current = ModelUtils.isExtendedModel(modelCode) ? new ParamFlags(1)
                                            : ModelUtils.isBasicModel(modelCode)
                                            ? new ParamFlags(0) : new ParamFlags(2);
                                }

                            }
                        }
                        break;
            }
            case 3: {
                final BluetoothSettingsPresenter.State state = (BluetoothSettingsPresenter.State) first;
                final BluetoothSettingsView settingsView = (BluetoothSettingsView) second;
                final Boolean result = (Boolean) it;
                // Each Intrinsics check throws as soon as its named object is null, before any
                // other work in this branch.
                Intrinsics.checkNotNullParameter(state, "this$0");
                Intrinsics.checkNotNullParameter(settingsView, "$this_with");
                Intrinsics.checkNotNullExpressionValue(result, "it");
                final boolean saved = result.booleanValue();
                final TooltipHelper tooltip = state.tooltip;
                // On success the saved-code text is shown and the code field is cleared; on
                // failure only the failure text is shown and the typed code stays.
                if (saved) {
                    final View anchor = (BluetoothSettingsView) state.anchor;
                    final Context context;
                    final String message;
                    // Without an anchor view or its context the message is null, and the tooltip
                    // receives that null.
                    if (anchor != null) {
                        context = anchor.getContext();
                        if ( context != null ) {
                            message = context.getString(R.string.new_code_saved);
                        }else {
                            message = null;
                        }
                    } else {
                        message = null;
                    }
                    tooltip.showMessage(message);
                    ((EditText) settingsView.findCachedView(R.id.codeEditText)).setText("");
                } else {
                    final View anchor = (BluetoothSettingsView) state.anchor;
                    final Context context;
                    final String message;
                    if (anchor != null) {
                        context = anchor.getContext();
                        if ( context != null ) {
                            message = context.getString(R.string.code_save_failed);
                        }else {
                            message = null;
                        }
                    } else {
                        message = null;
                    }

                    tooltip.showMessage(message);
                }
                break;
            }
            case 2: {
                final BluetoothController.BluetoothPresenter presenter = (BluetoothController.BluetoothPresenter) first;
                final BluetoothView view = (BluetoothView) second;
                final MainActivity.PermissionResult wfAction = (MainActivity.PermissionResult) it;

                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(view, "$view");
                Intrinsics.checkNotNullParameter(wfAction, "wfAction");

                    // Discovery starts when the location permission is granted or GPS is reported
                    // on; a rejection or any other result does nothing.
                    if (wfAction == MainActivity.PermissionResult.LOCATION_PERMISSION_GRANTED || wfAction != MainActivity.PermissionResult.LOCATION_PERMISSION_REJECTED && wfAction == MainActivity.PermissionResult.GPS_IS_ON) {

                        presenter.startDiscovery(view);
                    }
                break;
            }
            // Kind 0 and every unlisted kind land here and expect a Throwable; the error dialog is
            // queued, and its outcome goes to a SplashTask built with 2.
            default: {
                final Throwable e = (Throwable) it;
                final PresenterTaskQueue popupManager = (PresenterTaskQueue) first;
                final SplashController.SplashPresenter splashPresenter = (SplashController.SplashPresenter) second;

                    Intrinsics.checkNotNullParameter(popupManager, "$popupManager");
                    Intrinsics.checkNotNullParameter(splashPresenter, "this$0");
                    popupManager.submitFlag(new ErrorDialogData("Error", "Can't generate graphics", "OK")).subscribe(new SplashTask(splashPresenter, 2));
            }
        }
    }

    /**
     * Used as the completion Action in ProcessingObserver: first is that observer and second the
     * reply packet, which goes to handleInfoResponse with the observer's controller.
     */
    @Override
    public final void run()
    {
        final ProcessingObserver observer = (ProcessingObserver) first;
        final Packet inputData = (Packet) second;

        DeviceController.handleInfoResponse(observer.interpreter, inputData);
    }
}
