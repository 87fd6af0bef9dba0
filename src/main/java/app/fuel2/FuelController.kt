/*
 * Backs the fuel-consumption screen with a presenter that turns device, settings, GPS and
 * connection events into six statistic rows and a three-segment status bar. Its constructor
 * subscribes to six event streams, each feeding a FuelEventHandler tagged 0 to 5 on the main
 * scheduler. It also registers Bluetooth and USB broadcast receivers on the application context
 * and reloads the fuel cost and per-row alternative flags. attachView rebuilds the row list, wires
 * the toggles and seeds the status bar, and detachView empties the list again. init() disposes the
 * streams, unregisters the receivers and writes the flags back to preferences.
 */
package app.fuel2

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.mirerio.dte.communication.usb.usbserial.driver.UsbSerialProber
import com.mirerio.dte.svg.SvgImageButton
import com.mirerio.dte.svg.SvgImageToggleButton
import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.application.MainApplication
import com.mirerio.stagfuel.ui.controller.main.fuel.FuelView
import com.mirerio.stagfuel.ui.view.StatusBarView
import com.mirerio.stagfuel.ui.view.layouts.LinearLayoutSVG

import app.base.Layout
import app.di.AppVariables
import app.di2.MainController
import app.decode.ConfigKey
import app.decode.PidKey
import app.feedback.TooltipHelper
import app.fuel.ParamSession
import app.mvp.BaseView
import app.mvp.Presenter
import app.mvp.PresenterController
import app.obd.protocol.DeviceController
import app.obd.protocol.SetterManager
import app.prefs.FuelScreenModel
import app.prefs.SettingsModel
import app.presenter.PresenterTaskQueue
import gps.GpsTracker
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import codec.PayloadFactory

import java.util.BitSet
import java.util.Currency
import java.util.Locale

/**
 * The controller only pairs FuelPresenter with FuelView, and the annotation supplies the inflated
 * layout.
 */
@Layout(R.layout.controller_fuel)
class FuelController : PresenterController<FuelController.FuelPresenter, FuelView>() {

    /**
     * Building an instance already subscribes to the streams and registers the receivers on the
     * application context, so they stay live beyond any view until init() releases them.
     */
    class FuelPresenter(
        val mainController: MainController,
        @JvmField val popupManager: PresenterTaskQueue,
        @JvmField val mainApplication: MainApplication,
        val appVariables: AppVariables,
        @JvmField val parameterDataInterpreter: ParamSession,
        val setterDataInterpreter: SetterManager,
        @JvmField val initInterpreter: DeviceController,
        @JvmField val gpsManager: GpsTracker,
        @JvmField val toastHandler: TooltipHelper,
        val screenObservable: Observable<Int>,
        val mainScheduler: Scheduler
    ) : Presenter<BaseView>() {

        /**
         * Holds one StatRow per statistic, filled in attachView and cleared in detachView. While
         * no view is attached it is empty, so refreshButtons then does nothing.
         */
        val buttonItems = ArrayList<StatRow>()
        /**
         * Bits 1 to 5 are addressed through currentIndex to dailyIndex below, and nothing shown
         * uses bit 0.
         */
        @JvmField val altnFlags = BitSet(8)
        /**
         * Starts at 1f but the init block always overwrites it with the stored cost, which is 0f
         * when nothing is stored.
         */
        @JvmField var fuelCost = 1f
        /**
         * Left empty when the default locale yields no currency, because the lookup below then
         * throws.
         */
        @JvmField var currencyCode = ""
        /**
         * This builder is shared by every buildValueText call, which clears and refills it. A
         * returned value therefore changes on the next call and must be used before calling again.
         */
        val valueWithUnit = SpannableStringBuilder()
        /**
         * Assigned once in the init block and disposed in init(), like the other subscriptions
         * below.
         */
        val parameterSubscription: Disposable?
        val setterSubscription: Disposable?

        var pendingCount = 0
        var pendingUpdates = 0
        /** GPS speed in km/h, set from the tracker's updates. */
        @JvmField var gpsSpeed = 0
        @JvmField val timeoutSeconds = 5f
        @JvmField val timeoutMillis = 1_000f
        /**
         * Nullable so that init() can unregister each receiver once and clear it. A second call
         * then skips unregistering, which would otherwise throw for a receiver that is no longer
         * registered.
         */
        var bluetoothReceiver: BroadcastReceiver? = null
        var usbReceiver: BroadcastReceiver? = null
        val gpsSubscription: Disposable?
        val initSubscription: Disposable?
        val screenSubscription: Disposable?
        val tankSubscription: Disposable?
        @JvmField val currentIndex = 1
        @JvmField val averageIndex = 2
        @JvmField val totalIndex = 3
        @JvmField val refuelIndex = 4
        @JvmField val dailyIndex = 5
        /**
         * This listener is tagged 1, while the daily erase button in attachView gets a
         * FuelClickListener tagged 0.
         */
        val settingsListener = FuelClickListener(this, 1)

        init {
            // Currency.getInstance throws for locales without a country currency, and the catch
            // turns any such failure into an empty code.
            currencyCode = try {
                Currency.getInstance(Locale.getDefault()).currencyCode
            } catch (ignored: Exception) {
                ""
            }

            // Each FuelEventHandler carries a tag from 0 to 5 naming its source.
            // observeOn(mainScheduler) delivers events on that scheduler, so handlers run there
            // rather than on the emitting thread.
            parameterSubscription = parameterDataInterpreter.statusSubject
                .observeOn(mainScheduler)
                .subscribe(FuelEventHandler(this, 0))

            setterSubscription = setterDataInterpreter.statusSubject
                .observeOn(mainScheduler)
                .subscribe(FuelEventHandler(this, 1))

            // Only the settled ON and OFF states trigger a refresh. Transitional states and a
            // missing extra, read as -1, are ignored.
            bluetoothReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                            updateConnectionStatus()
                        }
                    }
                }
            }
            // The receiver is registered on the application context, so it outlives any attached
            // view and is only removed by init().
            mainApplication.registerReceiver(
                bluetoothReceiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            )
            // An attach or detach makes updateConnectionStatus probe the USB drivers again.
            usbReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    if (action == UsbManager.ACTION_USB_DEVICE_ATTACHED || action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
                        updateConnectionStatus()
                    }
                }
            }
            mainApplication.registerReceiver(
                usbReceiver,
                IntentFilter().apply {
                    addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                    addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
                }
            )
            gpsSubscription = gpsManager.statusEvents
                .observeOn(mainScheduler)
                .subscribe(FuelEventHandler(this, 2))

            initSubscription = initInterpreter.statusSubject
                .observeOn(mainScheduler)
                .subscribe(FuelEventHandler(this, 3))

            screenSubscription = screenObservable
                .observeOn(mainScheduler)
                .subscribe(FuelEventHandler(this, 4))
            // The cast requires mainController's presenter to be a MainController.Presenter and
            // throws otherwise. hide() hands the handler an Observable that cannot be cast back to
            // the subject.
            tankSubscription = (mainController.presenter as MainController.Presenter).stateSubject.hide()
                .observeOn(mainScheduler)
                .subscribe(FuelEventHandler(this, 5))

            // A missing preference gives a cost of 0f.
            fuelCost = SettingsModel.create(mainApplication).settingsPrefs.getFloat("fuel_cost", 0f)

            // Restores which statistics show their alternative value
            val prefs = FuelScreenModel.create(mainApplication).fuelPrefs
            altnFlags.set(currentIndex, prefs.getBoolean("current_altn", false))
            altnFlags.set(averageIndex, prefs.getBoolean("average_altn", false))
            altnFlags.set(totalIndex, prefs.getBoolean("total_altn", false))
            altnFlags.set(refuelIndex, prefs.getBoolean("refuel_altn", false))
            altnFlags.set(dailyIndex, prefs.getBoolean("daily_altn", false))
        }

        /**
         * The cast makes any BaseView other than FuelView throw. super.attachView runs first
         * because the null checks on this.view below rely on it.
         */
        override fun attachView(view: BaseView) {
            view as FuelView
            super.attachView(view)

            // Clearing first keeps a repeated attach from duplicating rows. Six rows are added,
            // but only the first five toggles get FuelToggleListeners tagged 0 to 4, and the speed
            // toggle gets none.
            buttonItems.clear()
            buttonItems.add(StatRow(view.findCachedView(R.id.currentButton) as SvgImageToggleButton, view.findCachedView(R.id.currentValueTextView) as AppCompatTextView, CurrentConsumptionItem(this)))
            buttonItems.add(StatRow(view.findCachedView(R.id.averageButton) as SvgImageToggleButton, view.findCachedView(R.id.averageValueTextView) as AppCompatTextView, AverageConsumptionItem(this)))
            buttonItems.add(StatRow(view.findCachedView(R.id.totalButton) as SvgImageToggleButton, view.findCachedView(R.id.totalValueTextView) as AppCompatTextView, ConnectionConsumptionItem(this)))
            buttonItems.add(StatRow(view.findCachedView(R.id.refuelButton) as SvgImageToggleButton, view.findCachedView(R.id.refuelValueTextView) as AppCompatTextView, RefuelConsumptionItem(this)))
            buttonItems.add(StatRow(view.findCachedView(R.id.dailyButton) as SvgImageToggleButton, view.findCachedView(R.id.dailyValueTextView) as AppCompatTextView, DailyConsumptionItem(this)))
            buttonItems.add(StatRow(view.findCachedView(R.id.speedButton) as SvgImageToggleButton, view.findCachedView(R.id.speedValueTextView) as AppCompatTextView, SpeedGpsItem(this)))

            (view.findCachedView(R.id.currentButton) as SvgImageToggleButton).setOnCheckedChangeListener(FuelToggleListener(this, view, 0))
            (view.findCachedView(R.id.averageButton) as SvgImageToggleButton).setOnCheckedChangeListener(FuelToggleListener(this, view, 1))
            (view.findCachedView(R.id.totalButton) as SvgImageToggleButton).setOnCheckedChangeListener(FuelToggleListener(this, view, 2))
            (view.findCachedView(R.id.refuelButton) as SvgImageToggleButton).setOnCheckedChangeListener(FuelToggleListener(this, view, 3))
            (view.findCachedView(R.id.dailyButton) as SvgImageToggleButton).setOnCheckedChangeListener(FuelToggleListener(this, view, 4))
            (view.findCachedView(R.id.dailyButtonErase) as SvgImageButton).setOnClickListener(FuelClickListener(this, 0))

            // Every row layout defaults to visible when its preference is absent.
            val prefs = FuelScreenModel.create(mainApplication)
            (view.findCachedView(R.id.speedLayout) as LinearLayoutSVG).visibility = if (prefs.fuelPrefs.getBoolean("gps_speed", true)) View.VISIBLE else View.GONE
            (view.findCachedView(R.id.currentLayout) as LinearLayoutSVG).visibility = if (prefs.fuelPrefs.getBoolean("current_consumption", true)) View.VISIBLE else View.GONE
            (view.findCachedView(R.id.averageLayout) as LinearLayoutSVG).visibility = if (prefs.fuelPrefs.getBoolean("average_consumption", true)) View.VISIBLE else View.GONE
            (view.findCachedView(R.id.totalLayout) as LinearLayoutSVG).visibility = if (prefs.fuelPrefs.getBoolean("connection_consumption", true)) View.VISIBLE else View.GONE
            (view.findCachedView(R.id.refuelLayout) as LinearLayoutSVG).visibility = if (prefs.fuelPrefs.getBoolean("refuel_consumption", true)) View.VISIBLE else View.GONE
            (view.findCachedView(R.id.dailyLayout) as LinearLayoutSVG).visibility = if (prefs.fuelPrefs.getBoolean("daily_consumption", true)) View.VISIBLE else View.GONE

            if (this.view != null) {
                val gpsFix = hasGpsFix()
                // Devices without a Bluetooth adapter get null here, which counts as disabled. An
                // enabled adapter counts even without a paired link.
                val bluetoothEnabled = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
                // Position 0 is GPS, position 1 is connection and position 2 is device data.
                // Positions 1 and 2 match the segment indices used by updateConnectionStatus and
                // updateStatusBarState.
                val states = booleanArrayOf(
                    gpsFix,
                    isUsbSerialConnected() || bluetoothEnabled,
                    initInterpreter.deviceInitialized
                )
                try {
                    ((this.view as FuelView).findCachedView(R.id.statusBar) as StatusBarView)
                        .setActive(states)
                } catch (ignored: IllegalStateException) {
                    // On an IllegalStateException only segments 1 and 2 are set one by one, so the
                    // GPS segment is left as it was.
                    updateConnectionStatus()
                    updateStatusBarState()
                }
            }
            // Long clicks go on the value labels, each listener bound to its own row.
            for (row in buttonItems) {
                row.label.setOnLongClickListener(ItemLongClickListener(this, row))
            }
            updateRefuelVisibility(prefs)
            // This comes last so the freshly built rows show current values.
            refreshButtons()
        }

        /**
         * Releases everything the constructor acquired and saves the alternative flags. speed_altn
         * is always written as false, whatever its row showed.
         */
        override fun init() {
            parameterSubscription?.let { it.dispose() }
            setterSubscription?.let { it.dispose() }
            screenSubscription?.let { it.dispose() }
            tankSubscription?.let { it.dispose() }
            bluetoothReceiver?.let {
                mainApplication.unregisterReceiver(it)
                bluetoothReceiver = null
            }
            usbReceiver?.let {
                mainApplication.unregisterReceiver(it)
                usbReceiver = null
            }
            gpsSubscription?.let { it.dispose() }
            initSubscription?.let { it.dispose() }
            // Each flag uses its own editor and apply(), which writes asynchronously.
            val editor = FuelScreenModel.create(mainApplication).fuelPrefs
            editor.edit().putBoolean("speed_altn", false).apply()
            editor.edit().putBoolean("current_altn", altnFlags.get(currentIndex)).apply()
            editor.edit().putBoolean("average_altn", altnFlags.get(averageIndex)).apply()
            editor.edit().putBoolean("total_altn", altnFlags.get(totalIndex)).apply()
            editor.edit().putBoolean("refuel_altn", altnFlags.get(refuelIndex)).apply()
            editor.edit().putBoolean("daily_altn", altnFlags.get(dailyIndex)).apply()
        }

        /**
         * Emptying the rows keeps refreshButtons and the long-click wiring from touching views of
         * a detached screen.
         */
        override fun detachView(view: BaseView) {
            super.detachView(view as FuelView)
            buttonItems.clear()
        }

        /**
         * Computes time / (first × 10) × second, and returns 0.0 when first is 0 or negative,
         * which avoids division by zero. For example, a time of 200 with first=20 and second=5
         * gives 200 / 200 × 5 = 5.0.
         */
        fun instantConsumption(): Double {
                // The cast throws if the setting is not an IndexPair, for example before the value
                // is set, depending on what getValue returns.
                val settings = setterDataInterpreter.getValue(ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG) as PayloadFactory.IndexPair
                if (settings.first > 0) {
                    val engineTime = parameterDataInterpreter.paramValue(PidKey.PID_GC_INST_TIME).toDouble()
                    return (engineTime / (settings.first * 10).toDouble() * settings.second.toDouble())
                }
                return 0.0

            }

        /**
         * Returns 0.0 unless first is positive and the total time counter is above zero.
         */
        fun totalConsumption(): Double {
                val settings = setterDataInterpreter.getValue(ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG) as PayloadFactory.IndexPair
                if (settings.first > 0 && parameterDataInterpreter.paramValue(PidKey.PID_GC_TOTAL_TIME).toDouble() > 0.0) {
                    val totalEngineTime = parameterDataInterpreter.paramValue(PidKey.PID_GC_TOTAL_TIME).toDouble()
                    val concurrentTotalConsumption = parameterDataInterpreter.usageStats
                    // The total time read at connection is subtracted before scaling, so only time
                    // beyond that point counts. For example, a total of 1500, 500 at connection,
                    // first=50 and second=3 give 1000 / 500 × 3 = 6.0.
                    return (totalEngineTime - concurrentTotalConsumption.totalTime) / (settings.first * 10).toDouble() * settings.second.toDouble()
                }
                return 0.0

            }

        /**
         * Sets segment 1 and does nothing when no view is attached. A connection counts when any
         * USB serial driver is found or the Bluetooth adapter is enabled.
         */
        fun updateConnectionStatus() {
            val view = this.view ?: return
            val hasConnection = isUsbSerialConnected() || BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

            if (hasConnection) {
                ((view as FuelView).findCachedView(R.id.statusBar) as StatusBarView).setSegmentState(true, 1)
            } else {
                ((view as FuelView).findCachedView(R.id.statusBar) as StatusBarView).setSegmentState(false, 1)
            }
        }

        /**
         * Mirrors updateConnectionStatus for segment 2 and is likewise skipped without a view.
         */
        fun updateStatusBarState() {
            val view = this.view ?: return
            // The flag DeviceController sets just before STATE_INITIALIZED, which calls this.
            val hasData = initInterpreter.deviceInitialized
            val statusBar = (view as FuelView).findCachedView(R.id.statusBar) as StatusBarView

            if (hasData) {
                statusBar.setSegmentState(true, 2)
            } else {
                statusBar.setSegmentState(false, 2)
            }

        }

        /**
         * The GPS segment is lit while the GPS provider is on and has a fix.
         */
        fun isGpsEffectivelyActive(): Boolean {
            // This is stricter than hasGpsFix alone, which attachView uses and which ignores
            // whether the provider is enabled.
            return gpsManager.isGpsEnabled() && hasGpsFix()
        }

        /**
         * On API 24 and above it checks the GnssStatus satellite count, and below that it checks
         * whether the legacy status lists any satellite. Any reported satellite counts, and a null
         * status gives false.
         */
        fun hasGpsFix(): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                gpsManager.gnssStatus?.satelliteCount?.let { it > 0 } ?: false
            } else {
                gpsManager.legacyStatus?.satellites?.iterator()?.hasNext() ?: false
            }
        }

        /**
         * For each row, isVisible drives the enabled state and isSelected drives the toggle and
         * which value is formatted. Writes are skipped when the state already matches, and reset()
         * runs before formatValue.
         */
        fun refreshButtons() {
            for (row in buttonItems) {
                val altn = row.item.isSelected()
                val visible = row.item.isVisible()
                val btn = row.toggle
                if (btn.isEnabled != visible) btn.isEnabled = visible
                if (btn.checked != altn) btn.setCheckedSilently(altn)
                row.item.reset()
                row.label.text = row.item.formatValue(altn)
            }
        }

        /**
         * The refuel layout shows only when its preference is on and either the device is not yet
         * initialized or the since-refuel parameter has been set. For example, an initialized
         * device without that parameter gets GONE even with the preference on.
         */
        fun updateRefuelVisibility(prefs: FuelScreenModel) {
            if (this.view == null) return
            val hasData = initInterpreter.initialized
            val isAvailable = !hasData || parameterDataInterpreter.isParamSet(PidKey.PID_GC_SINCE_REFUEL)
            val shouldShow = prefs.fuelPrefs.getBoolean("refuel_consumption", true)
            val view = if (shouldShow) {
                ((this.view as FuelView?)?.findCachedView(R.id.refuelLayout) as LinearLayoutSVG?) ?: return
            } else {
                ((this.view as FuelView?)?.findCachedView(R.id.refuelLayout) as LinearLayoutSVG?) ?: return
            }
            view.visibility = if (isAvailable && shouldShow) View.VISIBLE else View.GONE
        }

        // Cubic metres for fuel type 1, litres otherwise
        val fuelUnit: String
            get() = if ((setterDataInterpreter.getValue(ConfigKey.NASTAWA_TYP_PALIWA) as Byte) == 1.toByte()) {
                "\u33a5"
            } else {
                "l"
            }

        /**
         * Returns true when the prober finds at least one supported driver among attached USB
         * devices, which means a device is present but not that a port is open. Any exception is
         * swallowed and gives false.
         */
        fun isUsbSerialConnected(): Boolean {
            try {
                val usbManager = mainApplication.getSystemService(Context.USB_SERVICE) as UsbManager
                if (UsbSerialProber.getDefaultProber().findAllDrivers(usbManager).size != 0) {
                    return true
                }
            } catch (ignored: Exception) {
            }
            return false
        }

        /**
         * These static helpers take the presenter explicitly and use the same time / (first × 10)
         * × second formula as instantConsumption.
         */
        companion object {
            @JvmStatic
            fun dailyConsumption(presenter: FuelPresenter): Double {
                val settings = presenter.setterDataInterpreter.getValue(ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG) as PayloadFactory.IndexPair
                if (settings.first > 0) {
                    // For example, a daily time of 3000 with first=100 and second=2 gives 3000 /
                    // 1000 × 2 = 6.0.
                    val dailyTime = presenter.parameterDataInterpreter.paramValue(PidKey.PID_GC_DAILY_TIME).toDouble()
                    return (dailyTime / (settings.first * 10).toDouble() * settings.second.toDouble())
                }
                return 0.0

            }

            @JvmStatic
            fun refuelConsumption(presenter: FuelPresenter): Double {
                val settings = presenter.setterDataInterpreter.getValue(ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG) as PayloadFactory.IndexPair
                if (settings.first > 0) {
                    // A first of 0 or below skips this read and gives 0.0.
                    val refuelTime = presenter.parameterDataInterpreter.paramValue(PidKey.PID_GC_SINCE_REFUEL).toDouble()
                    return (refuelTime / (settings.first * 10).toDouble() * settings.second.toDouble())
                }
                return 0.0

            }

            @JvmStatic
            fun FuelPresenter.buildValueText(value: String, unit: String): SpannableStringBuilder {
                val unitText = " $unit"
                return this.valueWithUnit.apply {
                    // Both text and spans are cleared, otherwise spans from the previous call
                    // would remain on the reused builder.
                    clear()
                    clearSpans()
                    append(value)
                    append(unitText)
                    setSpan(
                        RelativeSizeSpan(0.5f),
                        value.length,
                        value.length + unitText.length,
                        0
                    )
                }
            }
        }
    }
}
