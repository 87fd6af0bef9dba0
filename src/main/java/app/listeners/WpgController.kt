/*
 * Drives a settings screen for a gas level indicator and its LED unit: the nested presenter reads
 * bytes, flags and status bits from a LevelIndicatorController, shows them in spinners, buttons
 * and labels, and writes colour bytes back before sending a payload. The outer controller only
 * switches the toolbar mode when the screen is entered. Construction fills fixed label and value
 * maps, loads two settings mappings and starts a 255-second timer. attachView then builds the
 * spinner adapters, fills them from those maps, binds listeners and selections, sets section
 * visibility and subscribes to two device streams on the main scheduler. detachView disposes those
 * two subscriptions, and init() disposes the timer.
 */
package app.listeners

import android.graphics.Color
import android.util.SparseArray
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.settings.SettingsLoader
import app.base.Layout
import app.bluetooth2.ByteUtils
import app.checks.BlockadeCheckListener
import app.obd.protocol.DeviceSubjects
import app.obd.protocol.SetterManager
import app.device.link.LevelIndicatorController
import app.decode.ConfigKey
import app.decode.PidKey
import app.mvp.Presenter
import app.mvp.PresenterController
import app.fuel.ParamSession
import codec.PayloadFactory
import app.settings.SettingsMapping
import app.settings.SpinnerPositions
import app.toolbar.ToolbarController
import app.util.SpinnerAdapters
import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.application.MainApplication
import com.mirerio.stagfuel.ui.controller.wpg.WPGView
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.util.TreeMap
import java.util.concurrent.TimeUnit

@Layout(R.layout.controller_wpg)
class WpgController : PresenterController<WpgController.WpgPresenter, WPGView>() {
    /**
     * Must be assigned before the first entering transition; as a lateinit property, reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var toolbarOwner: ToolbarController

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        // Only entering transitions switch the toolbar to mode 1; exit transitions leave the
        // toolbar mode as it is.
        if (changeType.isEnter) {
            toolbarOwner.setMode(1)
        }
    }


    /**
     * Holds the device controller, parameter session and subjects it reads from, plus every
     * adapter and lookup map the screen uses. The adapters are lateinit because they need the
     * view's context and are created only in attachView, so any method that touches one before the
     * first attachView throws UninitializedPropertyAccessException.
     */
    class WpgPresenter(
        @JvmField val interpreter: LevelIndicatorController, val parameterDataInterpreter: ParamSession,
        val mainScheduler: Scheduler, val interpreterBroadcaster: DeviceSubjects,
        val wpgController: WpgController, val setterDataInterpreter: SetterManager,
        mainApplication: MainApplication
    ) : Presenter<WPGView>() {

        /**
         * Created at the end of attachView and disposed in detachView.
         */
        var broadcastSubscription: Disposable? = null
        var parameterSubscription: Disposable? = null
        /**
         * Timer started in the constructor; only init() disposes it, so without that call the
         * callback fires after 255 seconds.
         */
        val timeoutSubscription: Disposable
        lateinit var gasLevelIndicatorAdapter: ArrayAdapter<String>
        lateinit var ledOrientationAdapter: ArrayAdapter<String>
        lateinit var ledCheckAdapter: ArrayAdapter<String>
        lateinit var autoBrightnessAdapter: ArrayAdapter<String>
        lateinit var ledIlluminationAdapter: ArrayAdapter<String>
        lateinit var ledIlluminationOnGasAdapter: ArrayAdapter<String>
        lateinit var ledBrightnessAdapter: ArrayAdapter<Int>
        lateinit var ledTypeAdapter: ArrayAdapter<String>
        lateinit var statusBrightnessAdapter: ArrayAdapter<Int?>
        lateinit var volumeLevelAdapter: ArrayAdapter<Int?>
        /**
         * Keys 1..4 map to the four corner strings; the values fill the LED orientation spinner in
         * ascending key order.
         */
        @JvmField val gasLevelCornerLabels = TreeMap<Int, String>()
        /**
         * Keys 0 and 1 hold the active and inactive strings; the same values back three spinners:
         * auto brightness, illumination and illumination on gas.
         */
        @JvmField val gasStateLabels = TreeMap<Int, String>()
        lateinit var touchPadAdapter: ArrayAdapter<Int?>
        /**
         * A TreeMap iterates keys in ascending order (0, 2, 4, 8), so filling an adapter from
         * values lists 4, 3, 2, 1.
         */
        @JvmField val statusBrightnessValues = TreeMap<Int, Int>()
        /**
         * Keys 8, 10, 12, 15 ascend together with their values, so filling an adapter from values
         * lists 1, 2, 3, 4.
         */
        @JvmField val volumeLevelValues = TreeMap<Int, Int>()
        /**
         * Keys 0 and 1 carry fixed English labels instead of string resources.
         */
        @JvmField val ledCheckLabels = TreeMap<Int, String>()
        /**
         * Same two strings as gasStateLabels, kept in a separate map for the intelligent gas level
         * spinner.
         */
        val intelWpgLabels = TreeMap<Int, String>()
        lateinit var intelWpgAdapter: ArrayAdapter<String>
        var loaded = false
        /**
         * Adapter position of the current indicator level label; -1 until bindSpinners computes
         * it, and -1 again if the label is missing from the adapter.
         */
        var gasLevelIndicatorPosition: Int
        /**
         * Loaded once in the constructor from the setter manager; its labels fill the indicator
         * adapter and labelFor turns a device level into a label.
         */
        val gasLevelMapper: SettingsMapping
        @JvmField val ledTypeMapper: SettingsMapping

        /**
         * Opaque colour built from sensorData bytes 10..12 when flag 10 is set, otherwise 0. Each
         * signed byte is masked with 0xFF, so bytes -56, 0, 127 give Color.argb(255, 200, 0, 127).
         */
        val colorArgb: Int
            get() {
                if (interpreter.dirtyFlags[10]) {
                    val data = interpreter.sensorData
                    return Color.argb(255, data[10].toInt() and 0xFF, data[11].toInt() and 0xFF, data[12].toInt() and 0xFF)
                }
                return 0
            }

        /**
         * gasLevelMapper, ledTypeMapper and timeoutSubscription are vals without initialisers, so
         * they must be assigned here. The casts to SettingsMapping throw ClassCastException if
         * load returns another mapping type. All maps are filled here because attachView copies
         * their values into the adapters.
         */
        init {
            gasLevelIndicatorPosition = -1
            statusBrightnessValues[8] = 1
            statusBrightnessValues[4] = 2
            statusBrightnessValues[2] = 3
            statusBrightnessValues[0] = 4
            ledCheckLabels[0] = "Standard"
            ledCheckLabels[1] = "Buzzer"
            gasLevelCornerLabels[1] =
                mainApplication.getString(R.string.gas_gas_level_lower_left_corner_text)
            gasLevelCornerLabels[2] =
                mainApplication.getString(R.string.gas_gas_level_upper_right_corner_text)
            gasLevelCornerLabels[3] =
                mainApplication.getString(R.string.gas_gas_level_lower_right_corner_text)
            gasLevelCornerLabels[4] =
                mainApplication.getString(R.string.gas_gas_level_upper_left_corner_text)
            gasStateLabels[0] = mainApplication.getString(R.string.gas_gas_level_active)
            gasStateLabels[1] = mainApplication.getString(R.string.gas_gas_level_inactive)
            intelWpgLabels[0] = mainApplication.getString(R.string.gas_gas_level_active)
            intelWpgLabels[1] = mainApplication.getString(R.string.gas_gas_level_inactive)
            volumeLevelValues[8] = 1
            volumeLevelValues[10] = 2
            volumeLevelValues[12] = 3
            volumeLevelValues[15] = 4
            gasLevelMapper = SettingsLoader.load(ConfigKey.NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU, setterDataInterpreter, mainApplication).mapping as SettingsMapping
            ledTypeMapper = SettingsLoader.load(ConfigKey.NASTAWA_TYP_CENTRALKI_LED, setterDataInterpreter, mainApplication).mapping as SettingsMapping
            // Sets the fast switch to 255 on construction; init() later sets it to 0.
            interpreter.unlockFastSwitch(255)
            // Fires once after 255 seconds unless init() disposes it first; the callback receives
            // WPG_SETUP_SCALE as its selector.
            timeoutSubscription = Observable.timer(255L, TimeUnit.SECONDS).subscribe(WpgSetupCallback(this, WPG_SETUP_SCALE))
        }

        /**
         * Runs super.attachView first so that view is non-null. Adapters are created, then filled,
         * then bound. bindSpinners assigns the adapters and reads them to compute selections, so
         * reordering these steps would hit uninitialised lateinit properties or empty adapters.
         */
        override fun attachView(v: WPGView) {
            super.attachView(v)
            view?.let { root ->
                val clickListener = GasLevelClickListener(this, root)
                root.findViewById<Button>(R.id.gas_level_1_button)!!.setOnClickListener(clickListener)
                root.findViewById<Button>(R.id.gas_level_2_button)!!.setOnClickListener(clickListener)
                root.findViewById<Button>(R.id.gas_level_3_button)!!.setOnClickListener(clickListener)
                root.findViewById<Button>(R.id.gas_level_4_button)!!.setOnClickListener(clickListener)
            }
            val mctx = v.context
            gasLevelIndicatorAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            ledTypeAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            volumeLevelAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            // Fixed items 1..4; the brightness selection is found with getPosition on the value,
            // not through a map.
            ledBrightnessAdapter =
                ArrayAdapter(
                    mctx,
                    R.layout.spinner_layout,
                    arrayOf(1, 2, 3, 4)
                )
            statusBrightnessAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            ledOrientationAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            autoBrightnessAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            // Fixed items 1..5, looked up by value in the same way as brightness.
            touchPadAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout,
                arrayOf(1, 2, 3, 4, 5)
            )
            ledCheckAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            ledIlluminationAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            ledIlluminationOnGasAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            intelWpgAdapter = ArrayAdapter(
                mctx,
                R.layout.spinner_layout
            )
            // Every adapter except the two fixed integer ones is filled here from map values or
            // mapping labels, so spinner positions follow TreeMap key order.
            SpinnerAdapters.populateAdapter(gasLevelMapper.labels(), gasLevelIndicatorAdapter)
            SpinnerAdapters.populateAdapter(ledTypeMapper.labels(), ledTypeAdapter)
            SpinnerAdapters.populateAdapter(volumeLevelValues.values, volumeLevelAdapter)
            SpinnerAdapters.populateAdapter(gasLevelCornerLabels.values, ledOrientationAdapter)
            SpinnerAdapters.populateAdapter(gasStateLabels.values, autoBrightnessAdapter)
            SpinnerAdapters.populateAdapter(statusBrightnessValues.values, statusBrightnessAdapter)
            SpinnerAdapters.populateAdapter(ledCheckLabels.values, ledCheckAdapter)
            SpinnerAdapters.populateAdapter(gasStateLabels.values, ledIlluminationAdapter)
            SpinnerAdapters.populateAdapter(gasStateLabels.values, ledIlluminationOnGasAdapter)
            SpinnerAdapters.populateAdapter(intelWpgLabels.values, intelWpgAdapter)
            bindSpinners()
            updateLayoutVisibility()
            // Both streams start only after the first full bind and layout pass, and deliver on
            // mainScheduler so their callbacks can touch views. Each callback gets its own
            // selector constant.
            val orig = parameterDataInterpreter.statusSubject
            parameterSubscription = orig.observeOn(mainScheduler)
                .subscribe(WpgSetupCallback(this, WPG_SETUP_PAYLOAD))
            broadcastSubscription =
                interpreterBroadcaster.stateSubject.observeOn(mainScheduler)
                    .subscribe(WpgSetupCallback(this, WPG_SETUP_DIRTY_FLAG))
        }

        /**
         * Disposes the timer before it can fire, sets the fast switch back to 0 and sends payload
         * 0x0d through the device controller.
         */
        override fun init() {
            timeoutSubscription.dispose()
            interpreter.unlockFastSwitch(0)
            interpreter.sendPayload(0x0d)
        }

        /**
         * Stops both streams so their callbacks no longer reach this presenter after the view is
         * gone; the timer is left to init().
         */
        override fun detachView(v: WPGView) {
            if (broadcastSubscription != null) {
                broadcastSubscription!!.dispose()
            }
            if (parameterSubscription != null) {
                parameterSubscription!!.dispose()
            }
            loaded = false
            super.detachView(v)
        }

        /**
         * Prepends '< ' when status bit 0 is set, otherwise '> '. If parseStatusBits throws, the
         * prefix is empty and the text stays as it was. Each call adds another prefix, so calling
         * it twice on one button stacks two.
         */
        fun prefixButtonText(btn: Button) {
            val intel: String = try {
                if (interpreter.parseStatusBits()[0]) "< " else "> "
            } catch (e: Exception) {
                ""
            }
            btn.text = intel + btn.text
        }

        /**
         * Needs at least four values; fewer throw ArrayIndexOutOfBoundsException. The '<' or '>'
         * choice matches prefixButtonText, but exceptions from parseStatusBits are not caught
         * here. Example: 2.44379 with bit 0 set shows "< 2.44". String.format uses the default
         * locale, so the decimal separator can be a comma.
         */
        fun showGasLevels(vararg gas: Float) {
            val prefix = (if (interpreter.parseStatusBits()[0]) '<' else '>').code
            val wpgView = view
            wpgView!!.findViewById<TextView>(R.id.gas_level_1_button)!!.text = prefix.toChar().toString() + " " + String.format("%.2f", gas[0])
            wpgView.findViewById<TextView>(R.id.gas_level_2_button)!!.text = prefix.toChar().toString() + " " + String.format("%.2f", gas[1])
            wpgView.findViewById<TextView>(R.id.gas_level_3_button)!!.text = prefix.toChar().toString() + " " + String.format("%.2f", gas[2])
            wpgView.findViewById<TextView>(R.id.gas_level_4_button)!!.text = prefix.toChar().toString() + " " + String.format("%.2f", gas[3])
        }

        /**
         * Maps PID_STATUS_IGL values 0..6 to a status string; for example, 4 shows
         * ipg_status_stage_1. A null value or one outside 0..6 yields 0 and returns early, leaving
         * the previous text in place.
         */
        fun showIpgStatus() {
            val wpgView = view!!
            val stringId: Int = when (parameterDataInterpreter.paramValue(PidKey.PID_STATUS_IGL)?.toInt()) {
                0 -> R.string.ipg_status_disabled
                1 -> R.string.ipg_status_enabled
                2 -> R.string.ipg_status_no_autocalibration
                3 -> R.string.ipg_status_unsupported_wpg
                4 -> R.string.ipg_status_stage_1
                5 -> R.string.ipg_status_stage_2
                6 -> R.string.ipg_status_waiting_for_refuel
                else -> 0
            }
            if (stringId == 0) {
                return
            }
            (wpgView.findViewById<AppCompatTextView>(R.id.intel_ipg_status_text)!!)
                .setText(wpgView.context.getString(stringId))
        }

        /**
         * Splits an ARGB int into red, green and blue, stores them as signed bytes at sensorData
         * 10..12 and sends payload 0x50. Alpha is dropped. A channel of 200 is stored as -56 and
         * reads back as 200 through the 0xFF mask in colorArgb.
         */
        fun setColor(color: Int) {
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)
            val data = interpreter.sensorData
            data[10] = r.toByte()
            data[11] = g.toByte()
            data[12] = b.toByte()
            interpreter.sendPayload(0x50)
        }

        /**
         * Returns silently without a view. Listeners are attached before adapters and selections,
         * so any selection event raised by the assignments below goes to those listeners.
         */
        fun bindSpinners() {
            val wpgView = view ?: return
            wpgView.findViewById<Spinner>(R.id.wpg_characteristics_spinner)!!
                .onItemSelectedListener = GasLevelSpinnerListener(this, wpgView)
            wpgView.findViewById<Spinner>(R.id.led_type_spinner)!!.onItemSelectedListener =
                LedTypeSpinnerListener(this)
            wpgView.findViewById<Spinner>(R.id.volume_level_spinner)!!.onItemSelectedListener =
                VolumeLevelSpinnerListener(this)
            wpgView.findViewById<Spinner>(R.id.led_brightness_spinner)!!.onItemSelectedListener =
                LedBrightnessSpinnerListener(this)
            wpgView.findViewById<Spinner>(R.id.status_brightness_spinner)!!.onItemSelectedListener =
                StatusBrightnessSpinnerListener(this)
            wpgView.findViewById<Spinner>(R.id.led_orientation_spinner)!!.onItemSelectedListener =
                LedOrientationSpinnerListener(this)
            wpgView.findViewById<Spinner>(R.id.led_check_spinner)!!.onItemSelectedListener =
                LedCheckSpinnerListener(this)
            wpgView.findViewById<Spinner>(R.id.auto_brightness_spinner)!!.onItemSelectedListener =
                AutoBrightnessSpinnerListener(this, wpgView)
            wpgView.findViewById<Spinner>(R.id.led_illumination_spinner)!!.onItemSelectedListener =
                LedIlluminationSpinnerListener(this)
            wpgView.findViewById<Spinner>(R.id.led_illumination_on_gas_spinner)!!.onItemSelectedListener =
                LedIlluminationOnGasSpinnerListener(this)
            wpgView.findViewById<Button>(R.id.color_picker_button)!!.setOnClickListener(
                ButtonClickListener(this, 1))
            wpgView.findViewById<Button>(R.id.r_component_wheel)!!.setOnClickListener(
                GasLevelClickListener(1, this, wpgView))
            wpgView.findViewById<Button>(R.id.g_component_wheel)!!.setOnClickListener(
                GasLevelClickListener(2, this, wpgView))
            wpgView.findViewById<Button>(R.id.b_component_wheel)!!.setOnClickListener(
                GasLevelClickListener(3, this, wpgView))
            wpgView.findViewById<Spinner>(R.id.intel_wpg_spinner)!!.setOnItemSelectedListener(
                IntelligentGasListener(this))
            wpgView.findViewById<Spinner>(R.id.touch_pad_spinner)!!.onItemSelectedListener =
                TouchPadSpinnerListener(this)
            wpgView.findViewById<Spinner>(R.id.gas_level_indicator_spinner)!!.adapter = gasLevelIndicatorAdapter
            wpgView.findViewById<Spinner>(R.id.volume_level_spinner)!!.adapter = volumeLevelAdapter
            wpgView.findViewById<Spinner>(R.id.led_brightness_spinner)!!.adapter = ledBrightnessAdapter
            wpgView.findViewById<Spinner>(R.id.status_brightness_spinner)!!.adapter = statusBrightnessAdapter
            wpgView.findViewById<Spinner>(R.id.led_orientation_spinner)!!.adapter = ledOrientationAdapter
            wpgView.findViewById<Spinner>(R.id.auto_brightness_spinner)!!.adapter = autoBrightnessAdapter
            // Built fresh from a string array on every bind instead of from a stored adapter; its
            // position is set further down from status bit 0.
            wpgView.findViewById<Spinner>(R.id.wpg_characteristics_spinner)!!.adapter =
                ArrayAdapter.createFromResource(
                    wpgView.context, R.array.wpg_characteristics_array,
                    R.layout.spinner_layout
                )
            wpgView.findViewById<Spinner>(R.id.led_type_spinner)!!.adapter = ledTypeAdapter
            wpgView.findViewById<Spinner>(R.id.led_check_spinner)!!.adapter = ledCheckAdapter
            wpgView.findViewById<Spinner>(R.id.led_illumination_spinner)!!.adapter = ledIlluminationAdapter
            wpgView.findViewById<Spinner>(R.id.led_illumination_on_gas_spinner)!!.adapter = ledIlluminationOnGasAdapter
            wpgView.findViewById<Spinner>(R.id.touch_pad_spinner)!!.adapter = touchPadAdapter
            wpgView.findViewById<Spinner>(R.id.intel_wpg_spinner)!!.adapter = intelWpgAdapter
            val device = interpreter
            // Byte 8 of frameBuffer holds the indicator level. A level with no label selects
            // position 0, and a label the adapter lacks gives -1 from getPosition.
            val poziom = device.frameBuffer[CONFIG_GAS_LEVEL_INDICATOR_LEVEL].toInt()
            val stringResourceId = gasLevelMapper.labelFor(poziom)
            gasLevelIndicatorPosition = if (stringResourceId != null) gasLevelIndicatorAdapter.getPosition(stringResourceId) else 0
            SpinnerPositions.select(wpgView.findViewById(R.id.gas_level_indicator_spinner), gasLevelIndicatorPosition)
            // Each flag index n guards sensorData[n]. For example, flags[2] guards
            // LED_400_SENSOR_VOLUME, which is 2. Flag 10 guards the three colour bytes 10..12.
            if (device.getLedMode() == LED_MODE_400) {
                val flags = device.dirtyFlags
                val sensorData = device.sensorData
                if (flags[2]) {
                    SpinnerPositions.select(
                        wpgView.findViewById(R.id.volume_level_spinner),
                        SpinnerAdapters.findPosition(
                            sensorData[LED_400_SENSOR_VOLUME].toInt(),
                            volumeLevelValues,
                            volumeLevelAdapter
                        )
                    )
                }
                if (flags[1]) {
                    // The stored value is inverted as 5 minus the byte. Byte 1 gives 4, which is
                    // position 3; byte 4 gives 1, which is position 0. A byte outside 1..4 gives a
                    // value missing from the adapter, so getPosition returns -1.
                    SpinnerPositions.select(wpgView.findViewById(R.id.led_brightness_spinner), ledBrightnessAdapter.getPosition(5 - sensorData[LED_400_SENSOR_BRIGHTNESS]))
                }
                if (flags[5]) {
                    SpinnerPositions.select(wpgView.findViewById(R.id.status_brightness_spinner),
                        SpinnerAdapters.findPosition(sensorData[LED_400_SENSOR_ZBIORNIK].toInt(),
                            statusBrightnessValues,
                            statusBrightnessAdapter
                        )
                    )
                }
                if (flags[0]) {
                    // The orientation byte is looked up against gasLevelCornerLabels, whose keys
                    // are 1..4.
                    SpinnerPositions.select(wpgView.findViewById(R.id.led_orientation_spinner), SpinnerAdapters.findPosition(sensorData[LED_400_SENSOR_ORIENTATION].toInt(), gasLevelCornerLabels, ledOrientationAdapter))
                }
                if (flags[3]) {
                    // Any non-zero byte is reduced to key 1 and zero to key 0 before the lookup in
                    // gasStateLabels; the two illumination spinners below use the same reduction.
                    SpinnerPositions.select(wpgView.findViewById(R.id.auto_brightness_spinner), SpinnerAdapters.findPosition(if (sensorData[LED_400_SENSOR_AUTO_BRIGHTNESS].toInt() != 0) 1 else 0, gasStateLabels, autoBrightnessAdapter))
                }
                if (flags[7]) {
                    // Inverted as for brightness but over 1..5: byte 0 gives 5, which is position
                    // 4; byte 4 gives 1, which is position 0.
                    SpinnerPositions.select(wpgView.findViewById(R.id.touch_pad_spinner), touchPadAdapter.getPosition(5 - sensorData[LED_400_SENSOR_DOTIK]))
                }
                if (flags[8]) {
                    SpinnerPositions.select(wpgView.findViewById(R.id.led_illumination_spinner), SpinnerAdapters.findPosition(if (sensorData[LED_400_SENSOR_ILLUMINATION].toInt() != 0) 1 else 0, gasStateLabels, ledIlluminationAdapter))
                }
                if (flags[9]) {
                    SpinnerPositions.select(wpgView.findViewById(R.id.led_illumination_on_gas_spinner), SpinnerAdapters.findPosition(if (sensorData[LED_400_SENSOR_ON_GAS].toInt() != 0) 1 else 0, gasStateLabels, ledIlluminationOnGasAdapter))
                }
                if (flags[10]) {
                    // The colour flag only refreshes the three wheel buttons and the picker text
                    // colour; no spinner is involved.
                    updateColorWheels()
                }
                if (flags[6]) {
                    SpinnerPositions.select(wpgView.findViewById(R.id.led_check_spinner), SpinnerAdapters.findPosition(sensorData[LED_400_SENSOR_CHECK].toInt(), ledCheckLabels, ledCheckAdapter))
                }
            }
            // Position 1 when status bit 0 is set, otherwise 0, which is the same bit that picks
            // '<' or '>' on the gas buttons.
            SpinnerPositions.select(wpgView.findViewById(R.id.wpg_characteristics_spinner), if (device.parseStatusBits()[0]) 1 else 0)
            val ledTypeLabel = ledTypeMapper.labelFor(device.getLedMode())
            // An LED mode that has no label falls back to position 0.
            SpinnerPositions.select(wpgView.findViewById(R.id.led_type_spinner), if (ledTypeLabel != null) ledTypeAdapter.getPosition(ledTypeLabel) else 0)
            // The cast throws ClassCastException if the setter value is not BitsetBytes. Bit 0
            // clear selects key 1 and bit 0 set selects key 0.
            if (device.setterInterpreter.isEnabled(ConfigKey.NASTAWA_INTELIGENTY_POZIOM_GAZU)) {
                val intelligentLevel = device.setterInterpreter.getValue(ConfigKey.NASTAWA_INTELIGENTY_POZIOM_GAZU)
                        as PayloadFactory.BitsetBytes
                val selectedPos = SpinnerAdapters.findPosition(if (!intelligentLevel.bits.get(0)) 1 else 0, intelWpgLabels, intelWpgAdapter)
                SpinnerPositions.select(wpgView.findViewById(R.id.intel_wpg_spinner), selectedPos)
            }
            // four raw 16-bit gas level readings, scaled for display
            showGasLevels(
                device.frameBuffer.getShort(WPG_GAS_PHI_1_CURRENT_VALUE * 2) * 0.0048875855f,
                device.frameBuffer.getShort(WPG_GAS_PHI_2_CURRENT_VALUE * 2) * 0.0048875855f,
                device.frameBuffer.getShort(WPG_GAS_PHI_3_CURRENT_VALUE * 2) * 0.0048875855f,
                device.frameBuffer.getShort(WPG_GAS_PHI_4_CURRENT_VALUE * 2) * 0.0048875855f
            )
            // setterInterpreter is typed nullable here and forced with !!, so a null manager
            // throws. When the manager is not initialized, ledErr stays false and the blockade row
            // is hidden.
            val setterManager: SetterManager? = device.setterInterpreter
            var ledErr = false
            if (setterManager!!.initialized) {
                // Collects the value bytes of every enabled setting, keyed by numeric id, then
                // reads back only the indicator configuration entry.
                val map = SparseArray<ByteArray>()
                for (entry in ConfigKey.values()) {
                    if (setterManager.isEnabled(entry)) {
                        map.put(entry.id.value.toInt(), setterManager.setters[entry]!!.value)
                    }
                }
                val raw = map[ConfigKey.NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU.id.value.toInt()] as ByteArray?
                val statusByte: Byte = if (raw != null && raw.size > 7) raw[7] else 0
                val statusBits = ByteUtils.bytesToBitSetLsbFirst(byteArrayOf(statusByte))
                ledErr = statusBits[1]
            }
            // The checkbox mirrors parseStatusBits index 1. On the first bind the listener is
            // attached only after isChecked is assigned, so that initial assignment does not reach
            // BlockadeCheckListener.
            if (ledErr) {
                wpgView.findViewById<LinearLayout>(R.id.wpg_autocalib_blockade_layout)!!.visibility = View.VISIBLE
                (wpgView.findViewById<View>(R.id.wpg_autocalib_blockade_checkbox) as CheckBox)
                    .isChecked = device.parseStatusBits()[WPG_STATUS_AUTOCALIB_BLOCKADE]
                (wpgView.findViewById<View>(R.id.wpg_autocalib_blockade_checkbox) as CheckBox)
                    .setOnCheckedChangeListener(
                        BlockadeCheckListener(
                            WPG_STATUS_AUTOCALIB_BLOCKADE,
                            this
                        )
                    )
            } else {
                wpgView.findViewById<LinearLayout>(R.id.wpg_autocalib_blockade_layout)!!.visibility = View.GONE
            }

            // The exit button gets ButtonClickListener with selector 0; the colour picker gets
            // selector 1.
            wpgView.findViewById<Button>(R.id.exit_button)!!.setOnClickListener(
                ButtonClickListener(this, 0))
            // The status text is refreshed last, after all selections are made.
            showIpgStatus()
        }

        /**
         * The LED 400 section is shown only in LED_MODE_400, and most of its rows show exactly
         * when their dirty flag is set. The method uses view!!, so it throws when no view is
         * attached, unlike bindSpinners. The IPG status and intelligent level rows are set after
         * the LED branch, in every mode.
         */
        fun updateLayoutVisibility() {
            val wpgView = view!!
            val device = interpreter
            val flags = device.dirtyFlags
            val sensorData = device.sensorData
            if (device.getLedMode() == LED_MODE_400) {
                wpgView.findViewById<LinearLayout>(R.id.led_400_layout)!!.visibility = View.VISIBLE
                if (!flags[2]) {
                    wpgView.findViewById<LinearLayout>(R.id.volume_level_layout)!!.visibility = View.GONE
                } else {
                    wpgView.findViewById<LinearLayout>(R.id.volume_level_layout)!!.visibility = View.VISIBLE
                }
                // && binds tighter than ||, so the row is hidden when flag 1 is clear, or when
                // flag 3 is set and the auto brightness byte is 0. With flags 1 and 3 set, byte 3
                // = 0 hides the row and byte 3 = 1 shows it.
                if (!flags[1] || flags[3] && sensorData[LED_400_SENSOR_AUTO_BRIGHTNESS].toInt() == 0) {
                    wpgView.findViewById<LinearLayout>(R.id.led_brightness_layout)!!.visibility = View.GONE
                } else {
                    wpgView.findViewById<LinearLayout>(R.id.led_brightness_layout)!!.visibility = View.VISIBLE
                }
                if (!flags[3]) {
                    wpgView.findViewById<LinearLayout>(R.id.auto_brightness_layout)!!.visibility = View.GONE
                } else {
                    wpgView.findViewById<LinearLayout>(R.id.auto_brightness_layout)!!.visibility = View.VISIBLE
                }
                if (!flags[0]) {
                    wpgView.findViewById<LinearLayout>(R.id.led_orientation_layout)!!.visibility = View.GONE
                } else {
                    wpgView.findViewById<LinearLayout>(R.id.led_orientation_layout)!!.visibility = View.VISIBLE
                }
                // Same rule as the brightness row, with flag 5 in place of flag 1.
                if (!flags[5] || flags[3] && sensorData[LED_400_SENSOR_AUTO_BRIGHTNESS].toInt() == 0) {
                    wpgView.findViewById<LinearLayout>(R.id.status_brightness_layout)!!.visibility = View.GONE
                } else {
                    wpgView.findViewById<LinearLayout>(R.id.status_brightness_layout)!!.visibility = View.VISIBLE
                }
                if (!flags[6]) {
                    wpgView.findViewById<LinearLayout>(R.id.led_check_layout)!!.visibility = View.GONE
                } else {
                    wpgView.findViewById<LinearLayout>(R.id.led_check_layout)!!.visibility = View.VISIBLE
                }
                if (!flags[8]) {
                    wpgView.findViewById<LinearLayout>(R.id.led_illumination_layout)!!.visibility = View.GONE
                } else {
                    wpgView.findViewById<LinearLayout>(R.id.led_illumination_layout)!!.visibility = View.VISIBLE
                }
                if (!flags[9]) {
                    wpgView.findViewById<LinearLayout>(R.id.led_illumination_on_gas_layout)!!.visibility = View.GONE
                } else {
                    wpgView.findViewById<LinearLayout>(R.id.led_illumination_on_gas_layout)!!.visibility = View.VISIBLE
                }
                // Flag 10 toggles the picker row and all three colour component rows together.
                if (!flags[10]) {
                    (wpgView.findViewById<View>(R.id.color_picker_layout) as LinearLayout).visibility = View.GONE
                    (wpgView.findViewById<View>(R.id.r_component_layout) as LinearLayout).visibility = View.GONE
                    (wpgView.findViewById<View>(R.id.g_component_layout) as LinearLayout).visibility = View.GONE
                    (wpgView.findViewById<View>(R.id.b_component_layout) as LinearLayout).visibility = View.GONE
                } else {
                    (wpgView.findViewById<View>(R.id.color_picker_layout) as LinearLayout).visibility = View.VISIBLE
                    (wpgView.findViewById<View>(R.id.r_component_layout) as LinearLayout).visibility = View.VISIBLE
                    (wpgView.findViewById<View>(R.id.g_component_layout) as LinearLayout).visibility = View.VISIBLE
                    (wpgView.findViewById<View>(R.id.b_component_layout) as LinearLayout).visibility = View.VISIBLE
                }
                if (!flags[7]) {
                    wpgView.findViewById<LinearLayout>(R.id.touch_pad_layout)!!.visibility = View.GONE
                } else {
                    wpgView.findViewById<LinearLayout>(R.id.touch_pad_layout)!!.visibility = View.VISIBLE
                }
                // the LED type choice is hidden while the LED 400 settings are shown
                wpgView.findViewById<LinearLayout>(R.id.led_type_layout)!!.visibility = View.GONE
            } else {
                wpgView.findViewById<LinearLayout>(R.id.led_400_layout)!!.visibility = View.GONE
            }
            // Shown only when PID_STATUS_IGL has been set in the parameter session, whatever the
            // LED mode.
            val ipg = parameterDataInterpreter.isParamSet(PidKey.PID_STATUS_IGL)
            if (!ipg) {
                wpgView.findViewById<LinearLayout>(R.id.intel_wpg_status_layout)!!.visibility = View.GONE
            } else {
                wpgView.findViewById<LinearLayout>(R.id.intel_wpg_status_layout)!!.visibility = View.VISIBLE
            }
            val intel = device.setterInterpreter.isEnabled(ConfigKey.NASTAWA_INTELIGENTY_POZIOM_GAZU)
            val intelLayout = wpgView.findViewById<LinearLayout>(R.id.intel_wpg_layout)!!
            if (!intel) {
                intelLayout.visibility = View.GONE
            } else {
                intelLayout.visibility = View.VISIBLE
            }
        }

        /**
         * Writes each channel byte as 0..255 text, so -1 shows as 255, then tints the picker
         * button text with colorArgb, which is 0 when flag 10 is clear.
         */
        fun updateColorWheels() {
            val wpgView = view ?: return
            wpgView.findViewById<Button>(R.id.r_component_wheel)!!.text = (interpreter.sensorData[10].toInt() and 0xFF).toString()
            wpgView.findViewById<Button>(R.id.g_component_wheel)!!.text = (interpreter.sensorData[11].toInt() and 0xFF).toString()
            wpgView.findViewById<Button>(R.id.b_component_wheel)!!.text = (interpreter.sensorData[12].toInt() and 0xFF).toString()
            (wpgView.findViewById<Button>(R.id.color_picker_button)!!).setTextColor(colorArgb)
        }

        companion object {
            /**
             * Selectors passed to WpgSetupCallback, one for each source: the state stream, the
             * parameter status stream and the 255-second timer.
             */
            private const val WPG_SETUP_DIRTY_FLAG = 1
            private const val WPG_SETUP_PAYLOAD = 0
            private const val WPG_SETUP_SCALE = 2
        }
    }

    /**
     * CONFIG_GAS_LEVEL_INDICATOR_LEVEL and the WPG_GAS_PHI slots index frameBuffer, while the
     * LED_400_SENSOR values index sensorData.
     */
    companion object {
        private const val CONFIG_GAS_LEVEL_INDICATOR_LEVEL = 8
        private const val LED_400_SENSOR_ZBIORNIK = 5
        private const val LED_400_SENSOR_VOLUME = 2
        private const val LED_400_SENSOR_CHECK = 6
        private const val LED_400_SENSOR_AUTO_BRIGHTNESS = 3
        private const val LED_400_SENSOR_ORIENTATION = 0
        private const val LED_400_SENSOR_DOTIK = 7
        private const val LED_400_SENSOR_ILLUMINATION = 8
        private const val LED_400_SENSOR_ON_GAS = 9
        /**
         * Slot indices 0..3. bindSpinners multiplies them by 2 to get the byte offsets 0, 2, 4, 6
         * for getShort, then multiplies each reading by 0.0048875855f; a raw 500 shows as 2.44.
         */
        private const val WPG_GAS_PHI_1_CURRENT_VALUE = 0
        private const val WPG_GAS_PHI_2_CURRENT_VALUE = 1
        private const val WPG_GAS_PHI_3_CURRENT_VALUE = 2
        private const val WPG_GAS_PHI_4_CURRENT_VALUE = 3
        /**
         * Index into the parseStatusBits() result, used for both the checkbox state and the
         * BlockadeCheckListener it installs.
         */
        private const val WPG_STATUS_AUTOCALIB_BLOCKADE = 1
        /**
         * Compared against ledMode in bindSpinners() and updateLayoutVisibility().
         */
        private const val LED_MODE_400 = 2
        /**
         * Read inverted as 5 minus the stored byte when it selects the brightness spinner
         * position.
         */
        private const val LED_400_SENSOR_BRIGHTNESS = 1
    }
}
