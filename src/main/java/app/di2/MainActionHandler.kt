/*
 * Routes the main screen's reactive callbacks and dialog requests through one class, whose integer
 * kind is fixed at construction and picks the branch that runs. accept casts each incoming value
 * to the event type its kind expects, then acts on the presenter: it connects, changes the toolbar
 * button's text and enabled state, pushes controllers on the router, and shows toasts and popups.
 * Some branches create new handlers with other kinds and pass them to popup subscriptions. A
 * password prompt's result comes back through kinds 2 and 3, and the unsupported brand dialog's
 * result comes back through kind 15. The info and calibration dialogs are built by create with
 * kinds 16 and 14. The presenter's isConnected flag is set by kind 9 and read by the connect
 * button in kind 7, so the button's action depends on the last connection state that was
 * delivered.
 */
package app.di2

import app.di.ApplicationTask
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.activity.MainActivity
import com.mirerio.stagfuel.application.MainApplication
import app.bluetooth.BluetoothController
import app.error.ErrorController
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import app.config.CustomDialogConfig
import app.config.SimpleDialogConfig
import app.device.ConnectionState
import app.dialog.CustomDialogPresenter
import app.dialogs.CalibrationDialog
import app.dialogs.InfoDialog
import app.events.CatalogEvent
import app.events.DeviceStateEvent
import app.events.ObdEvent
import app.events.ProgrammerEvent
import com.bluelinelabs.conductor.RouterTransaction
import app.events.InterpreterCommand
import requests.PresenterSpec
import settings.preferences.SettingsController
import app.toolbar.ToolbarEvent
import usb.isUSBExists
import values.StringValue

/**
 * Handles the main presenter's callbacks and dialog creation; [kind] selects the action.
 */
class MainActionHandler(val presenter: MainController.Presenter, val kind: Int) :
        Consumer<Any?>,
        CustomDialogPresenter.DialogFactory<Dialog> {
    /**
     * Every branch casts value to the type its kind expects, so a value of another type throws. Kinds
     * 14, 15, 16 and any unlisted kind fall through to the else branch.
     */
    override fun accept(value: Any?) {
        // The when is used as a statement, so a kind with no matching value leaves the event
        // ignored rather than failing. Only the cast inside each branch can throw.
        when (kind) {
            0 ->
                when (value as ObdEvent?) {
                    ObdEvent.RECONNECT_REQUEST -> presenter.connectToDevice()
                    // When the OBD link becomes available, the adapter is told its data changed so
                    // the list bound to it redraws.
                    ObdEvent.OBD_AVAILABLE -> presenter.adapter.notifyDataSetChanged()
                    else -> {}
                }
            1 ->
                when (value as ProgrammerEvent?) {
                    ProgrammerEvent.REQUEST_PASSWORD -> {
                        // The 8 passed here is the same limit kind 2 enforces, where a reply
                        // longer than 8 characters is rejected.
                        val request = PresenterSpec(
                                presenter.mainApplication.getString(R.string.password),
                                8,
                                StringValue::class.java
                        )
                        // The popup's emitted value goes to a kind 2 handler and an error goes to
                        // a kind 3 handler, which disposes the USB helper. Completion is a no-op.
                        presenter.popupManager.submitObject(request)
                                .subscribe(
                                        MainActionHandler(presenter, 2),
                                        MainActionHandler(presenter, 3),
                                        Action {}
                                )
                    }
                    else -> {}
                }
            2 ->
                when {
                    // A null reply means the prompt gave no password, so the USB helper is
                    // disposed instead of connecting.
                    value != null -> {
                        // For example, "123456789" has length 9, so it shows the too-long toast
                        // and the stored password stays as it was, while "12345678" (length 8) is
                        // stored.
                        val data = (value as StringValue).string.length > 8
                        if (data) {
                            presenter.toastHandler.showMessage(presenter.mainApplication.getString(R.string.password_to_long))
                        } else {
                            presenter.connInterfaceInterpreter.password =
                                    value.string
                        }
                        // The connection is attempted even when the password was rejected, so it
                        // then runs with whatever password the interpreter already held.
                        presenter.connectToDevice()
                    }
                    else -> presenter.mainApplication.usbHelper?.dispose()
                }
            // The safe call makes this a no-op when no USB helper exists, and the error value
            // itself is not inspected.
            3 -> presenter.mainApplication.usbHelper?.dispose()
            4 ->
                when (value as Boolean) {
                    true -> {
                        // getDefaultAdapter returns null on hardware without Bluetooth, which is
                        // why that case shows a toast instead of opening the Bluetooth screen.
                        if (BluetoothAdapter.getDefaultAdapter() != null) {
                            presenter.router.pushController(
                                    RouterTransaction.with(
                                            BluetoothController()
                                    )
                            )
                        } else {
                            val s = presenter.mainApplication.getString(
                                    R
                                            .string
                                            .no_bluetooth_device
                            )
                            presenter.toastHandler.showMessage(s)
                        }
                    }
                    else -> {}
                }
            5 ->
                when (value as ConnectionState?) {
                    ConnectionState.ERROR -> {
                        // The button is disabled before recovery starts, so the user cannot
                        // trigger a second connect while the application re-initializes or waits
                        // for USB permission.
                        presenter.toolbarOwner.setButtonEnabled(false)
                        val application = presenter.mainApplication
                        if (application.isUSBExists) {
                            // When USB is present the application is re-initialized directly.
                            // Otherwise the current activity, cast to MainActivity (a cast that
                            // throws for any other activity type), is asked to request USB
                            // permission.
                            application.init()
                        } else if (application.activityHolder.currentActivity() != null) {
                            (application.activityHolder.currentActivity() as MainActivity).requestUsbPermission()
                        }
                    }
                    // A disconnected link starts the controller session, which connects. A link
                    // that is open, opening or closing is left alone: opening its port again
                    // would fail and close it. A link that cannot be opened after its retries
                    // comes back here as ERROR.
                    ConnectionState.DISCONNECTED -> presenter.initInterpreter.readStatus(ApplicationTask(presenter.mainApplication, 0))
                            .observeOn(presenter.mainScheduler).subscribe({ }, { accept(ConnectionState.ERROR) })
                    else -> {}
                }
            6 -> {
                // The incoming value is never read, so any emission or error routed to kind 6
                // produces the same generic error toast.
                presenter.toastHandler.showMessage(
                        presenter.mainApplication.getString(R.string.message_title_error_occurred)
                )
            }
            7 ->
                when (value as Int?) {
                    R.id.settings -> {
                        presenter.router.pushController(
                                RouterTransaction.with(
                                        SettingsController()
                                )
                        )
                    }
                    R.id.bluetooth -> {
                        // The Bluetooth screen opens only when isUSBExists is true for the view's
                        // context. When it is false, USB permission is requested instead, and the
                        // safe call skips this if there is no current activity.
                        when (presenter.view?.context.isUSBExists) {
                            false -> {
                                presenter.activityHolder.currentActivity()?.requestUsbPermission()
                            }
                            else -> {
                                if (BluetoothAdapter.getDefaultAdapter() == null) {
                                    val s = presenter.mainApplication.getString(R.string.no_bluetooth_device)
                                    presenter.toastHandler.showMessage(s)
                                } else {
                                    presenter.router.pushController(
                                            RouterTransaction.with(
                                                    BluetoothController()
                                            )
                                    )
                                }
                            }
                        }
                    }
                    R.id.key -> {
                        presenter.router.pushController(
                                RouterTransaction.with(
                                        ErrorController()
                                )
                        )
                    }
                    R.id.aboutApp -> {
                        if (presenter.activityHolder.currentActivity() != null) {
                            // The null check just above is what makes this !! hold, assuming the
                            // holder returns the same activity on both calls.
                            val context = presenter.activityHolder.currentActivity()!!
                            val view = View.inflate(context, R.layout.dialog_about_app, null)
                            val application = context.applicationContext as MainApplication
                            val version = String.format(
                                    "%d.%d.%d.%d",
                                    application.versionMajor,
                                    application.versionMinor,
                                    application.versionPatch,
                                    application.versionCode
                            )
                            (view.findViewById<View>(R.id.app_version_text) as TextView).text = version
                            // The dialog is built immediately and captured by the factory lambda
                            // below, so every create call on that factory returns this same
                            // instance.
                            val dialog = AlertDialog.Builder(context)
                                    .setView(view)
                                    .setCancelable(true)
                                    .create()
                            presenter.popupManager.submitObject(
                                    CustomDialogConfig(
                                            CustomDialogPresenter.DialogFactory<Dialog> { dialog },
                                            true
                                    )
                            )
                        }
                    }
                    R.id.action_connect -> {
                        // While connected the same button reads "Disconnect" and ends the
                        // connection.
                        if (presenter.isConnected) {
                            presenter.initInterpreter.requestState().subscribe()
                        } else when (presenter.view?.context.isUSBExists) {
                            // When USB is present the connection starts directly. Otherwise the
                            // permission request comes first, and the actual connect is left to
                            // whatever handles the permission result.
                            true -> presenter.connectToDevice()
                            false -> {
                                presenter.activityHolder.currentActivity()?.requestUsbPermission()
                            }
                        }
                    }
                    R.id.action_info -> {
                        if (presenter.activityHolder.currentActivity() != null) {
                            // The factory is kind 16, which create maps to InfoDialog.
                            presenter.popupManager.submitObject(
                                    CustomDialogConfig(
                                            MainActionHandler(presenter, 16),
                                            true
                                    )
                            )
                        }
                    }
                    R.id.action_guide -> {
                        // The guide is reset before it is shown and started, so it begins from its
                        // first step each time. start receives the current activity, which may be
                        // null here.
                        presenter.guideSteps.reset()
                        presenter.showGuide()
                        presenter.guideSteps.start(presenter.activityHolder.currentActivity())
                    }
                }
            8 ->
                when (value as ToolbarEvent?) {
                    // Toolbar reconnect requests use the same connect path as the OBD reconnect in
                    // kind 0.
                    ToolbarEvent.RECONNECT_REQUEST -> presenter.connectToDevice()
                    else -> {}
                }
            9 ->
                when (value as ConnectionState) {
                    ConnectionState.CONNECTED -> {
                        // For example, CONNECTED sets isConnected, so the next tap on the connect
                        // button takes the disconnect path in kind 7.
                        presenter.isConnected = true
                        presenter.toolbarOwner.setButtonText(R.string.action_disconnect)
                        presenter.toolbarOwner.setButtonEnabled(true)
                    }
                    ConnectionState.CONNECTING -> {
                        presenter.toolbarOwner.setButtonText(R.string.action_connecting)
                        presenter.toolbarOwner.setButtonEnabled(false)
                    }
                    ConnectionState.DISCONNECTED -> {
                        presenter.isConnected = false
                        presenter.toolbarOwner.setButtonText(R.string.action_connect)
                        presenter.toolbarOwner.setButtonEnabled(true)
                    }
                    ConnectionState.ERROR -> {
                        // ERROR leaves isConnected untouched and keeps the button disabled. Kind
                        // 5's ERROR handling also disables it, so the two paths agree while
                        // recovery runs.
                        presenter.toolbarOwner.setButtonText(R.string.action_disconnect)
                        presenter.toolbarOwner.setButtonEnabled(false)
                    }
                    else -> {}
                }
            10 ->
                when (value as DeviceStateEvent?) {
                    DeviceStateEvent.INCOMPATIBLE_FIRMWARE -> {
                        val request = SimpleDialogConfig(
                                presenter.mainApplication.getString(
                                        R.string.message_title_error_occurred
                                ),
                                presenter.mainApplication.getString(
                                        R.string.incomaptible_firmware
                                ),
                                presenter.mainApplication.getString(R.string.message_button_ok)
                        )
                        // The interpreter is marked initialized before the firmware dialog is
                        // shown, so initialization is treated as finished even though the firmware
                        // is incompatible. The popup's result is not handled.
                        presenter.initInterpreter.markInitialized()
                        presenter.popupManager.submitFlag(request).subscribe()
                    }
                    DeviceStateEvent.OLD_PROGRAM_VERSION -> {
                        // The format argument is "major.minor" from the firmware info, for example 2.5.
                        // The !! throws if firmware is still null at this point.
                        presenter.popupManager.submitFlag(
                                SimpleDialogConfig(
                                        presenter.mainApplication.getString(
                                                R.string.message_warning_title
                                        ),
                                        String.format(
                                                presenter.mainApplication.getString(
                                                        R.string.message_oldVersionFound
                                                ),
                                                "${presenter.initInterpreter.firmware!!.versionMajor}.${presenter.initInterpreter.firmware!!.versionMinor}"
                                        ),
                                        presenter.mainApplication.getString(
                                                android.R.string.ok
                                        )
                                )
                        )
                                .subscribe()
                    }
                    // The button stays disabled while settings are read, and
                    // STATE_INITIALIZED enables it again.
                    DeviceStateEvent.STATE_INITIALIZING -> {
                        presenter.toolbarOwner.setButtonEnabled(false)
                        presenter.toolbarOwner.setButtonText(R.string.action_initializing)
                    }
                    DeviceStateEvent.STATE_INITIALIZED -> {
                        presenter.toolbarOwner.setButtonEnabled(true)
                        presenter.toolbarOwner.setButtonText(R.string.action_disconnect)
                    }
                    else -> {}
                }
            11 ->
                when (value as InterpreterCommand?) {
                    InterpreterCommand.INTERPRETER_STATUS_CHANGED -> {
                        // The calibration hint waits until both the parameter and setter
                        // interpreters report initialized. A status change before that point does
                        // nothing.
                        if (presenter.parameterDataInterpreter.initialized &&
                                presenter.setterDataInterpreter.initialized) {
                            val settings = presenter.settings
                            // The calibration hint is shown only once
                            if (settings.settingsPrefs.getBoolean("show_calibration", true)) {
                                // The flag is cleared before the activity check, so if no activity
                                // is present at that moment the hint is skipped and not offered
                                // again.
                                settings.settingsPrefs.edit().putBoolean("show_calibration", false).apply()
                                if (presenter.activityHolder.currentActivity() != null) {
                                    // Kind 14 makes create return CalibrationDialog.
                                    presenter.popupManager.submitObject(
                                                    CustomDialogConfig(
                                                            MainActionHandler(presenter, 14),
                                                            true
                                                    )
                                            )
                                            .subscribe()
                                }
                            }
                        }
                    }
                    else -> {}
                }
            12 -> {
                // Here the value is a string resource id, and its text is shown as a toast. A null
                // or non-Int value throws on the cast.
                presenter.toastHandler.showMessage(
                        presenter.mainApplication.getString(value as Int)
                )
            }
            13 ->
                when (value as CatalogEvent?) {
                    CatalogEvent.UNSUPPORTED_BRAND -> {
                        // Dismissing the dialog emits to a kind 15 handler, and kind 15 falls into
                        // the else branch that rebuilds the main screen.
                        presenter.popupManager.submitFlag(
                                SimpleDialogConfig(
                                        presenter.mainApplication.getString(
                                                R.string.message_title_error_occurred
                                        ),
                                        presenter.mainApplication.getString(
                                                R.string.message_unsupported_brand
                                        ),
                                        presenter.mainApplication.getString(android.R.string.ok)
                                )
                        )
                                .subscribe(
                                        MainActionHandler(
                                                presenter,
                                                15
                                        )
                                )
                    }
                    else -> {}
                }
            else -> {
                // For kinds 14, 15, 16 and any unlisted kind, the router root is replaced with a
                // fresh MainController using a fade transition, so the back stack is cleared.
                val transaction = RouterTransaction.with(MainController())
                transaction.pushChangeHandler(FadeChangeHandler())
                presenter.router.setRoot(transaction)
                // Reading the status again restarts the device session. Both its result and its
                // error are ignored, unlike kind 5, which routes a failed read back as ERROR.
                presenter.initInterpreter.readStatus(ApplicationTask(presenter.mainApplication, 0)).subscribe({ }, { })
            }
        }
    }

    /**
     * Only kind 14 yields a CalibrationDialog. Kind 16 and every other kind, including handlers
     * built for event kinds, yield an InfoDialog bound to the presenter's activity holder.
     */
    override fun create(): Dialog {
        return when (kind) {
            14 -> CalibrationDialog(presenter.activityHolder)
            else -> InfoDialog(presenter.activityHolder)
        }
    }
}
