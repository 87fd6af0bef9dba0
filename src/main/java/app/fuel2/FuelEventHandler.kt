/*
 * Routes every event the fuel presenter subscribes to through one Consumer, with the constructor's
 * kind number choosing the branch of accept. The branches read and write presenter state:
 * pendingUpdates gates button refreshes in kinds 0, 4 and 5, and kind 2 sets gpsSpeed. Some
 * branches chain new handlers: kind 5 subscribes a kind 6 handler to the yes/no answer, and kind 7
 * subscribes kinds 8 and 9 to a command's success and error. Any kind other than 0 to 8 falls to
 * the error-toast branch.
 */
package app.fuel2

import android.content.Intent
import androidx.core.app.ActivityCompat
import app.frame.CommandFrame
import app.device.Packet
import app.di.DaggerAppComponent
import app.di2.PromptKind
import app.config.MessageDialogConfig
import app.events.DeviceStateEvent
import app.events.ParameterEvent
import app.events.SetterEvent
import app.fuel2.FuelController.FuelPresenter
import app.prefs.FuelScreenModel
import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.activity.MainActivity
import com.mirerio.stagfuel.ui.controller.main.fuel.FuelView
import com.mirerio.stagfuel.ui.view.StatusBarView
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Shared callback for the fuel presenter's subscriptions; [kind] selects which event is handled.
 */
class FuelEventHandler(
    val presenter: FuelPresenter,
    val kind: Int
) : Consumer<Any?> {
    /**
     * Each branch casts value to the type its kind expects. A value of another type throws
     * ClassCastException, while the nullable casts let null through and the branch then does
     * nothing.
     */
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val event = value as ParameterEvent?
                if (event === ParameterEvent.EVENT_NEW_DATA && presenter.pendingUpdates == 0) {
                    presenter.refreshButtons()
                }
            }
            1 -> {
                val event = value as SetterEvent?
                if (event === SetterEvent.EVENT_SETTERS_ANALYZED) {
                    presenter.updateRefuelVisibility(FuelScreenModel.create(presenter.mainApplication))
                }
            }
            2 -> {
                val gpsStatus = value as Int?
                if (gpsStatus == 3 || gpsStatus == 4 || gpsStatus == 1 || gpsStatus == 2) {
                    val fuelView = presenter.view
                    if (fuelView != null) {
                        val statusBarView = (fuelView as FuelView).findCachedView(R.id.statusBar) as StatusBarView
                        statusBarView.setSegmentState(
                            presenter.isGpsEffectivelyActive(),
                            0
                        )
                    }
                } else if (gpsStatus == 100) {
                    presenter.refreshButtons()
                    // Multiplies by 3.6, the metres-per-second to kilometres-per-hour factor, and
                    // toInt truncates. For example, 10.5 becomes 37.8, which is stored as 37.
                    presenter.gpsSpeed = (presenter.gpsManager.speed * 3600.0f / 1000.0f).toInt()
                }
            }
            3 -> {
                val stateEvent = value as DeviceStateEvent?
                if (stateEvent === DeviceStateEvent.STATE_INITIALIZED || stateEvent === DeviceStateEvent.STATE_UNINITIALIZED) {
                    presenter.updateStatusBarState()
                }
            }
            4 -> {
                // This cast is not nullable, so a null count throws. The count is stored even when
                // view is null, so the kind 0 and kind 5 checks still see it.
                val count = value as Int
                presenter.pendingUpdates = count
                if (presenter.view != null && count == 0) {
                    presenter.refreshButtons()
                }
            }
            5 -> {
                val prompt = value as PromptKind?
                if (prompt === PromptKind.GPS_QUESTION) {
                    // The GPS prompt is shown only when no updates are pending and the GPS manager
                    // reports GPS as disabled.
                    if (presenter.pendingUpdates == 0) {
                        if (!presenter.gpsManager.isGpsEnabled()) {
                            val answer = presenter.popupManager.submitBoolean(
                                MessageDialogConfig(
                                    "",
                                    presenter.mainApplication.getString(R.string.gps_start),
                                    presenter.mainApplication.getString(R.string.message_button_yes),
                                    presenter.mainApplication.getString(R.string.message_button_no)
                                )
                            )
                            // The user's answer is handled by a new kind 6 handler.
                            answer.subscribe(
                                FuelEventHandler(presenter, 6)
                            )
                        }
                    }
                }
            }
            6 -> {
                val confirmed = value as Boolean
                if (confirmed) {
                    val application = presenter.mainApplication
                    // On yes, the system location settings screen is opened from the current
                    // activity if one exists. Then fine location permission is requested with
                    // request code 0.
                    val current = (application.applicationComponent as DaggerAppComponent)
                        .activityHostProvider.get().currentActivity()
                    if (current != null) {
                        current.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
                    }
                    val activity = (application.applicationComponent as DaggerAppComponent)
                        .activityHostProvider.get()
                        .currentActivity() as MainActivity
                    ActivityCompat.requestPermissions(activity, arrayOf("android.permission.ACCESS_FINE_LOCATION"), 0)
                }
            }
            7 -> {
                val confirmed = value as Boolean
                if (confirmed) {
                    // Sends CommandFrame(1) with a one-byte argument through initInterpreter.
                    // Success shows the erase-success toast through kind 8, an error shows the
                    // failure toast through kind 9, and completion does nothing.
                    val frame = CommandFrame(1)
                    val signal = presenter.initInterpreter.executeFunction(frame, byteArrayOf(1))
                    val onSuccess = FuelEventHandler(presenter, 8)
                    val onError = FuelEventHandler(presenter, 9)
                    val onComplete = Action {}
                    signal.subscribe(onSuccess, onError, onComplete)
                }
            }
            8 -> {
                val packet = value as Packet?
                val message = presenter.mainApplication.getString(R.string.erase_trip_counter_success)
                presenter.toastHandler.showMessage(message)
            }
            else -> {
                // This branch serves kind 9 and every unlisted kind. The Throwable is not
                // inspected, so every error shows the same message.
                val error = value as Throwable?
                val message = presenter.mainApplication.getString(R.string.erase_trip_counter_failed)
                presenter.toastHandler.showMessage(message)
            }
        }
    }
}
