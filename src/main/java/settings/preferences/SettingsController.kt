/*
 * Builds a settings screen from two preference categories and keeps its entries in step with
 * device state. The presenter's init block creates the Bluetooth toggles, whose values are read
 * from and written to the settings store, and the fuel-consumption actions, which queue a dialog
 * or an ActivityTask through the PresenterTaskQueue. It registers both categories with the
 * PreferenceManager. attachView turns those categories into a scrollable view tree, sets the
 * enabled state of the device-dependent entries, and opens two subscriptions delivered on the main
 * scheduler. detachView removes the views and disposes those subscriptions, so attach and detach
 * must come in pairs.
 */
package settings.preferences

import app.main.MainActivityHost
import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.base.Layout
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import app.decode.PackedValueDecoder
import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.application.MainApplication
import com.mirerio.stagfuel.ui.controller.settings.SettingsView
import app.device.ConnectionSource
import decoder.FloatDecoder
import dialog.SettingItem
import dialog.TaskRequest
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import app.mvp.Presenter
import app.mvp.PresenterController
import app.presenter.PresenterTaskQueue
import preference.ActionPreference
import preference.PreferenceCategory
import preference.PreferenceManager
import preference.TogglePreference
import app.prefs.SettingsModel
import app.obd.protocol.DeviceController
import app.obd.protocol.SetterManager
import io.reactivex.Scheduler
import app.toolbar.ToolbarController

@Layout(R.layout.controller_settings)
class SettingsController : PresenterController<SettingsController.SettingsPresenter, SettingsView>() {

    /**
     * Holds the preference model for the screen's lifetime, while its views and subscriptions
     * exist only between attachView and detachView.
     */
    class SettingsPresenter(
        val preferenceManager: PreferenceManager,
        val popupManager: PresenterTaskQueue,
        val setterDataInterpreter: SetterManager,
        val mainScheduler: Scheduler,
        val initInterpreter: DeviceController,
        val clientProvider: ConnectionSource,
        mainApplication: MainApplication,
        activityHolder: MainActivityHost) : Presenter<SettingsView>() {

        /**
         * Stays null until the first attachView. Each attach replaces it, and detachView disposes
         * it.
         */
        var preferenceSubscription: Disposable? = null
        var clientSubscription: Disposable? = null

        /**
         * Appends rather than replaces, so each presenter construction adds both categories to the
         * manager's list once.
         */
        init {
            val settingsModel = SettingsModel.create(mainApplication)
            val settings = settingsModel.settingsPrefs
            val bluetoothCategory = PreferenceCategory("Bluetooth")

            // The initial state is read from "auto_start_bluetooth" and defaults to false. The
            // callback writes the new state back under that same store key, which differs from the
            // preference key "bt_auto_start_key".
            val autoEnable = TogglePreference(
                "bt_auto_start_key",
                { settingsModel.settingsPrefs.edit().putBoolean("auto_start_bluetooth", it).apply() },
                settings.getBoolean("auto_start_bluetooth", false))
            autoEnable.title = mainApplication.getString(R.string.fragment_preference_auto_enable_bluetooth)
            autoEnable.summary = mainApplication.getString(R.string.fragment_preference_auto_enable_bluetooth_desc)

            // Same pattern as the auto-enable toggle, backed by the "auto_stop_bluetooth" store
            // key.
            val autoDisable = TogglePreference(
                "bt_auto_stop_key",
                { settingsModel.settingsPrefs.edit().putBoolean("auto_stop_bluetooth", it).apply() },
                settings.getBoolean("auto_stop_bluetooth", false))
            autoDisable.title = mainApplication.getString(R.string.fragment_preference_auto_disable_bluetooth)
            autoDisable.summary = mainApplication.getString(R.string.fragment_preference_auto_disable_bluetooth_desc)

            bluetoothCategory.addPreference(autoEnable)
            bluetoothCategory.addPreference(autoDisable)

            val calcCategory = PreferenceCategory(mainApplication.getString(R.string.fragment_preference_fuel_consumption))

            // Does nothing when no view is attached or no activity is current. Otherwise it
            // submits an ActivityTask built with 2.
            val fuelWidgetVisibility = ActionPreference(
                "visibility_key") {
                view ?: return@ActionPreference
                if (activityHolder.currentActivity() != null) {
                    val request = TaskRequest(ActivityTask(activityHolder, 2), true)
                    popupManager.submitObject(request)
                }
            }
            fuelWidgetVisibility.title = mainApplication.getString(R.string.dialog_fuel_fragment_options_visibility)

            // Reads the stored "fuel_cost" (default 0f, shown as "0.0") as the dialog's starting
            // value. On emission it parses the result with toString().toFloat() and saves it. For
            // example, a returned "1.5" is stored as 1.5f. Errors go to PackedValueDecoder(9).
            val costPreference = ActionPreference(
                "fuel_cost_key") {
                val view = this.view ?: return@ActionPreference
                val item = SettingItem(
                    view.context.getString(R.string.fragment_preference_fuel_cost), 6, FloatDecoder::class.java)
                val costModel = SettingsModel.create(this.view!!.context)
                val floatSinglee = costModel.settingsPrefs.getFloat("fuel_cost", 0f)
                item.value = floatSinglee.toString()
                // Queue the cost dialog and store the value it returns
                val popup = popupManager.PresenterTaskRecord<SettingItem, Any>(item)
                // The record is added to the queue directly and then runNext is called, instead of
                // going through submitObject as the other actions do.
                popupManager.queue.add(popup)
                popupManager.runNext()
                popup.toObservable()
                        .subscribe({ value ->
                            costModel.settingsPrefs.edit().putFloat(
                                "fuel_cost", value.toString().toFloat()).apply()
                        }, PackedValueDecoder(9), Action {})
            }
            costPreference.title = mainApplication.getString(R.string.fragment_preference_fuel_cost)
            costPreference.summary = mainApplication.getString(R.string.fragment_preference_fuel_cost_summary)

            // Unlike the visibility action, this action does not check for an attached view. It
            // needs only a current activity and submits an ActivityTask built with 1.
            val gasTankPreference = ActionPreference(
                "gas_tank_key") {
                if (activityHolder.currentActivity() != null) {
                    val request = TaskRequest(ActivityTask(activityHolder, 1), true)
                    popupManager.submitObject(request)
                }
            }
            gasTankPreference.title = mainApplication.getString(R.string.fragment_preference_gas_tank_settings)

            // Same as the gas-tank action but builds the ActivityTask with 0.
            // updateGasTankSettings controls its enabled state through "calibration_key".
            val calibrationPreference = ActionPreference("calibration_key") {
                if (activityHolder.currentActivity() != null) {
                    val request = TaskRequest(ActivityTask(activityHolder, 0), true)
                    popupManager.submitObject(request)
                }
            }
            calibrationPreference.title = mainApplication.getString(R.string.fragment_preference_calibration)

            calcCategory.addPreference(fuelWidgetVisibility)
            calcCategory.addPreference(costPreference)
            calcCategory.addPreference(gasTankPreference)
            calcCategory.addPreference(calibrationPreference)

            // Bluetooth is added first, and attachView iterates this list in order, so Bluetooth
            // is rendered above the fuel-consumption category.
            preferenceManager.categories.add(bluetoothCategory)
            preferenceManager.categories.add(calcCategory)
        }

        override fun init() {

        }

        /**
         * Rebuilds the whole view tree on every attach. The view's context must be an Activity, or
         * the cast throws.
         */
        override fun attachView(view: SettingsView) {
            super.attachView(view)
            val context = view.context as Activity
            val layout = LinearLayout(context)
            val scrollView = ScrollView(context)
            scrollView.addView(layout)
            val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            val scrollParam = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            scrollView.layoutParams = param
            layout.layoutParams = scrollParam
            layout.orientation = LinearLayout.VERTICAL

            // Each category inflates custom_category_preference, which must contain the title and
            // root ids, because the !! lookups below fail otherwise.
            for (category in preferenceManager.categories) {
                val categoryView = LinearLayout(context)
                context.layoutInflater.inflate(R.layout.custom_category_preference, categoryView)
                val title = categoryView.findViewById<TextView>(R.id.title)!!

                title.text = category.title
                categoryView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)
                categoryView.orientation = LinearLayout.VERTICAL

                val root = categoryView.findViewById<LinearLayoutCompat>(R.id.root)!!
                for (preference in category.preferences) {
                    root.addView(preference.createView(context))
                }
                layout.addView(categoryView)
            }

            view.addView(scrollView)
            // Applies the current enabled state once at attach, before either subscription has
            // delivered anything.
            updateGasTankSettings()

            // Status changes are observed on mainScheduler, so PresenterCallback runs on that
            // scheduler.
            preferenceSubscription = setterDataInterpreter.statusSubject.observeOn(mainScheduler)
                    .subscribe(PresenterCallback(this, 0))

            clientSubscription = clientProvider.observeState().observeOn(mainScheduler)
                    .subscribe(PresenterCallback(this, 1))

        }

        /**
         * Clears the views built in attachView and disposes both subscriptions, so a later attach
         * starts from an empty view without duplicate listeners.
         */
        override fun detachView(view: SettingsView) {
            view.removeAllViews()
            preferenceSubscription?.dispose()
            clientSubscription?.dispose()
            super.detachView(view)
        }

        /**
         * Gas tank needs both setterDataInterpreter.initialized and
         * initInterpreter.deviceInitialized, while calibration needs only the first. For example,
         * with the setter initialized and the device not, calibration is enabled and gas tank is
         * disabled.
         */
        fun updateGasTankSettings() {
            val enabled = setterDataInterpreter.initialized && initInterpreter.deviceInitialized
            preferenceManager.setEnabled("gas_tank_key", enabled)
            preferenceManager.setEnabled("calibration_key", setterDataInterpreter.initialized)
        }

    }

    /**
     * Must be assigned before an entering change starts, or onChangeStarted throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarOwner: ToolbarController
    /**
     * Acts only on entering transitions and leaves the toolbar unchanged on exit.
     */
    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        if (changeType.isEnter) {
            toolbarOwner.setVisibility(1)
        }
    }


}
