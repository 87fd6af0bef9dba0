/*
 * Runs the OBD screen. At construction ObdPresenterState loads the active PID set and subscribes
 * to the OBD, device-initialisation, parameter and screen streams. On attachView it builds seven
 * coloured rows of description and value text inside the view. updateSlots fills those rows from
 * PIDs marked updated, hides the rest and shows a message when the first row is empty, while
 * updateConnectionStatus maps the connection status parameter to the indicator, the status text
 * and obdConnected. Three of the four streams deliver on mainScheduler, and init disposes all of
 * them.
 */
package app.obd2

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.decode.ConfigKey
import app.decode.ObdPid
import app.decode.PidKey
import app.fuel.ParamSession
import app.base.Layout
import app.mvp.BaseView
import app.mvp.Presenter
import app.mvp.PresenterController
import app.obd.ObdController
import app.obd.ObdSession
import app.presenter.PresenterTaskQueue
import app.ui.DialogActionListener
import com.mirerio.dte.svg.SvgImageButton
import codec.BitsetIndex
import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.application.MainApplication
import com.mirerio.stagfuel.ui.controller.main.obd.OBDView
import com.mirerio.stagfuel.ui.view.layouts.LinearLayoutSVG
import com.mirerio.stagfuel.ui.view.led.CircleIndicator
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

/**
 * The outer controller only binds the controller_obd layout and pairs ObdPresenterState with
 * OBDView; the behaviour lives in the nested class.
 */
@Layout(R.layout.controller_obd)
class ObdScreenPresenter : PresenterController<ObdScreenPresenter.ObdPresenterState, OBDView>() {

    /**
     * The constructor picks the PID set and opens the subscriptions; attachView builds the rows
     * into whichever OBDView it is given.
     */
    class ObdPresenterState(obdInterpreter: ObdController, parametersInterpreter: ParamSession, mainApplication: MainApplication, initInterpreter: app.obd.protocol.DeviceController,
                            popupManager: PresenterTaskQueue, screenObservable: Observable<Int?>, mainScheduler: Scheduler
    ) : Presenter<BaseView?>() {
        @JvmField val obdInterpreter: ObdController
        val parametersInterpreter: ParamSession
        @JvmField val mainApplication: MainApplication
        @JvmField val initInterpreter: app.obd.protocol.DeviceController
        @JvmField val popupManager: PresenterTaskQueue
        /**
         * These four are assigned in the init block after loadActivePids has run, so they are
         * still unset while loadActivePids executes.
         */
        val connectionSubscription: Disposable?
        val parametersSubscription: Disposable?
        val screenSubscription: Disposable?
        val initSubscription: Disposable?
        val descriptionBuilder = SpannableStringBuilder()
        @JvmField var currentPage = 0
        /**
         * Becomes true on status 9 and false on status 0; statuses 1 to 8 leave it unchanged.
         */
        @JvmField var obdConnected = false
        override fun attachView(baseView: BaseView?) {
            val view = baseView as OBDView
            super.attachView(view)
            // Each listener gets this state and its own index: 0 for the next button, 1 for the
            // previous button, 2 for the status area.
            view!!.findViewById<SvgImageButton>(R.id.mNextButton)!!.setOnClickListener(ObdClickHandler(this, 0))
            view!!.findViewById<SvgImageButton>(R.id.mPrevButton)!!.setOnClickListener(ObdClickHandler(this, 1))
            view!!.findViewById<SvgImageButton>(R.id.mSettingsButton)!!.setOnClickListener(DialogActionListener(3, this, view))
            view!!.findViewById<LinearLayout>(R.id.statusLayout)!!.setOnClickListener(ObdClickHandler(this, 2))
            // Swipe up and down get ObdActionHandler indexes 4 and 5, beside the 0 to 3 that the
            // constructor uses for the stream subscriptions.
            val callback = SwipeListener()
            callback.upCallback = ObdActionHandler(this, 4)
            callback.downCallback = ObdActionHandler(this, 5)
            view!!.findViewById<OBDView>(R.id.mSwipeLayout)!!.setOnTouchListener(callback)
            // Evaluated once per attach, so the button keeps this enabled state until the next
            // attach or other code changes it.
            view!!.findViewById<SvgImageButton>(R.id.mSettingsButton)!!.setEnabled(obdInterpreter.arePidsActive())
            // Seven colours, one per row, so row i of the 0..6 loop takes colour i.
            val colorsVal = intArrayOf(
                    ContextCompat.getColor(mainApplication!!, R.color.ColorOBVal1),
                    ContextCompat.getColor(mainApplication, R.color.ColorOBVal2),
                    ContextCompat.getColor(mainApplication, R.color.ColorOBVal3),
                    ContextCompat.getColor(mainApplication, R.color.ColorOBVal4),
                    ContextCompat.getColor(mainApplication, R.color.ColorOBVal5),
                    ContextCompat.getColor(mainApplication, R.color.ColorOBVal6),
                    ContextCompat.getColor(mainApplication, R.color.ColorOBVal7)
            )
            // Builds exactly seven rows, so the view's descriptions, values and slotsLayouts
            // arrays need at least seven entries; updateSlots also assumes seven rows.
            for (i in 0..6) {
                val slotsLinearLayout = LinearLayout(mainApplication)
                // Height 0 with weight 1 splits the slotsLayout height evenly among the seven
                // rows.
                val llParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
                llParam.weight = 1f
                slotsLinearLayout.setPadding(0, 0, 0, 0)
                slotsLinearLayout.layoutParams = llParam
                slotsLinearLayout.orientation = LinearLayout.HORIZONTAL
                slotsLinearLayout.gravity = Gravity.CENTER
                val tv = AppCompatTextView(mainApplication, null)
                // This params object is also handed to svgLayout and status below, so all three
                // get width 0 with weight 1 and the row width is split half and half between tv
                // and svgLayout.
                val tvParam = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                tvParam.weight = 1f
                tvParam.setMargins(0, 0, 0, 0)
                tv.gravity = Gravity.CENTER_VERTICAL
                tv.maxLines = 1
                tv.setAutoSizeTextTypeWithDefaults(AppCompatTextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                tv.text = ""
                tv.setTextColor(colorsVal[i])
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainApplication.resources.getDimension(R.dimen.obd_text))
                tv.layoutParams = tvParam
                // Row i's description, value and row layout share index i across the three view
                // arrays, which updateSlots uses to fill and show a row.
                view!!.descriptions[i] = tv
                val svgLayout = LinearLayoutSVG(mainApplication)
                // Only the right and bottom insets are set, both from fragmentsFreeSpace; left and
                // top stay 0.
                val right = mainApplication.resources.getDimension(R.dimen.fragmentsFreeSpace).toInt()
                val bottom = mainApplication.resources.getDimension(R.dimen.fragmentsFreeSpace).toInt()
                svgLayout.insetLeft = 0
                svgLayout.insetRight = right
                svgLayout.insetTop = 0
                svgLayout.insetBottom = bottom
                svgLayout.dynamicSizeLayout = true
                // Passes the current size as both the new and the old size; before the first
                // layout pass both are 0 by 0.
                svgLayout.onSizeChanged(svgLayout.width, svgLayout.height, svgLayout.width, svgLayout.height)
                svgLayout.layoutParams = tvParam
                val status = AppCompatTextView(mainApplication, null)
                tvParam.setMargins(0, 0, 0, 0)
                status.gravity = Gravity.CENTER
                status.maxLines = 1
                status.text = ""
                status.setAutoSizeTextTypeWithDefaults(AppCompatTextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                status.setTextColor(ContextCompat.getColor(mainApplication, R.color.ColorWhite))
                status.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainApplication.resources.getDimension(R.dimen.obd_text))
                status.layoutParams = tvParam
                view!!.values[i] = status
                svgLayout.addView(status)
                slotsLinearLayout.addView(tv)
                slotsLinearLayout.addView(svgLayout)
                view!!.slotsLayouts[i] = slotsLinearLayout
                view!!.findViewById<LinearLayout>(R.id.slotsLayout)!!.addView(slotsLinearLayout)
            }
            // The header stays hidden until updateSlots finds row 0 visible.
            view!!.findViewById<LinearLayout>(R.id.headerLayout)!!.visibility = View.GONE
            // Both fonts are loaded from the app assets on every attach.
            val boldTypeface = Typeface.createFromAsset(mainApplication.assets, "fonts/Lato-Heavy.ttf")
            val regularTypeface = Typeface.createFromAsset(mainApplication.assets, "fonts/Lato-Regular.ttf")
            view!!.findViewById<AppCompatTextView>(R.id.headerParam)!!.typeface = regularTypeface
            view!!.findViewById<AppCompatTextView>(R.id.headerValue)!!.typeface = regularTypeface
            // Scales the text size from the layout to 70%, e.g. 20 px becomes 14 px.
            view!!.findViewById<AppCompatTextView>(R.id.headerParam)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, view!!.findViewById<AppCompatTextView>(R.id.headerParam)!!.textSize * 0.7f
                    )
            view!!.findViewById<AppCompatTextView>(R.id.headerValue)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, view!!.findViewById<AppCompatTextView>(R.id.headerValue)!!.textSize * 0.7f
                    )
            view!!.findViewById<TextView>(R.id.status)!!.typeface = boldTypeface
            // Regular font for descriptions and bold for values; null entries are skipped.
            for (i in view!!.descriptions.indices) {
                view!!.descriptions[i]?.typeface = regularTypeface
                view!!.values[i]?.typeface = boldTypeface
            }
            // Fills the new rows right away from the current PID values rather than waiting for
            // the next event.
            updateSlots(view)
        }

        override fun init() {
            // Disposes whichever of the four subscriptions exist; nothing here opens them again.
            if (connectionSubscription != null) connectionSubscription.dispose()
            if (parametersSubscription != null) parametersSubscription.dispose()
            if (screenSubscription != null) screenSubscription.dispose()
            if (initSubscription != null) initSubscription.dispose()
        }

        /**
         * Rows follow the iteration order of pidValues, limited to entries whose updated flag is
         * set: the first updated PID fills row 0, the next fills row 1, and so on.
         */
        fun updateSlots(view: OBDView?) {
            view ?: return
            val context = mainApplication
            val allValues = obdInterpreter.pidValues
            // LinkedHashMap keeps the order of pidValues; the same map is reused below for the
            // supported set.
            val map = LinkedHashMap<ObdPid?, ObdSession.PidData?>()
            var pid: ObdPid?
            for ((key, valueHandle) in allValues) {
                pid = key
                val pidData = valueHandle
                // The !! throws if pidValues maps a PID to null.
                if (pidData!!.updated) {
                    map[pid] = pidData
                }
            }
            var slotNo = 0
            val iterator: Iterator<*> = map.entries.iterator()
            var pair: Map.Entry<ObdPid?, ObdSession.PidData>? = null
            while (iterator.hasNext()) {
                pair = iterator.next() as Map.Entry<ObdPid?, ObdSession.PidData>
                // slotNo only advances when a value view exists at that index, so a missing view
                // keeps the next PID aimed at the same row.
                if (view!!.values[slotNo] != null) {
                    val slot = view!!.values[slotNo]
                    if (slot != null) {
                        val valueString = pair.value.stringValue
                        var slice: CharSequence = valueString
                        // Bracketed parts of the value are drawn in a smaller size
                        var openBrackets = 0
                        // Counts '[' and ']' separately; size spans are built only when both
                        // counts match.
                        var i = 0
                        while (i < valueString.length) {
                            if (valueString[i] == '[') {
                                openBrackets++
                            }
                            i++
                        }
                        var closeBrackets = 0
                        i = 0
                        while (i < valueString.length) {
                            if (valueString[i] == ']') {
                                closeBrackets++
                            }
                            i++
                        }
                        var annotations: Array<IntArray>? = null
                        // Unequal counts, e.g. "5 [km" with one '[' and no ']', leave the text
                        // unstyled.
                        if (openBrackets != closeBrackets) {
                            annotations = null
                        } else {
                            annotations = Array<IntArray>(openBrackets) { IntArray(2) }
                            var index = 0
                            // Each '[' is paired with the first ']' after it; for "12.5 [V]" the
                            // single pair is (5, 7).
                            var first = valueString.indexOf('[')
                            while (first >= 0) {
                                annotations[index][0] = first
                                annotations[index][1] = valueString.indexOf(']', first)
                                first = first+1
                                first = valueString.indexOf('[', first)
                                index = index+1
                            }
                        }
                        if (annotations != null) {
                            // descriptionBuilder is shared by every row, so its text and spans are
                            // cleared before each value is copied in.
                            descriptionBuilder.clear()
                            descriptionBuilder.clearSpans()
                            descriptionBuilder.append(slice)
                            for (i in annotations.indices) {
                                // The span end is exclusive, hence the +1, so the brackets shrink
                                // too: the pair (5, 7) sets characters 5 to 7 to 60% size.
                                descriptionBuilder.setSpan(RelativeSizeSpan(0.6f), annotations[i][0], annotations[i][1] + 1, 0)
                            }
                            slice = descriptionBuilder
                        }
                        slot.text = slice
                    }
                    val description = view!!.descriptions[slotNo]
                    // The description text comes from the same PidData as the value, so the label
                    // and number of a row always match.
                    if (description != null) description.text = pair.value.description
                    val slotLayout = view!!.slotsLayouts[slotNo]
                    slotLayout?.visibility = View.VISIBLE
                    slotNo++
                }
            }
            // Hides every row from the first unfilled one up to row 6; with three updated PIDs,
            // rows 3 to 6 become GONE.
            var i = slotNo
            while (i < 7) {
                var layout = view!!.slotsLayouts[i]
                layout?.setVisibility(View.GONE)
                i++
            }
            // The map now collects supported PIDs, whether or not they are updated, only to choose
            // the message text.
            map.clear()
            val supportedIterator = allValues.entries.iterator()
            var message: String? = null
            while (supportedIterator.hasNext()) {
                val entry = supportedIterator.next()
                if (entry.value!!.supported) {
                    map[entry.key] = entry.value
                }
            }
            // With no supported PID the text reads no active PIDs; otherwise it reads waiting for
            // data. It only becomes visible when row 0 is hidden.
            message = if (map.isEmpty()) {
                context!!.getString(R.string.framgent_obd_no_active_pids)
            } else context!!.getString(R.string.fragment_obd_waiting_for_data)
            val headerLayout = view!!.findViewById<LinearLayout>(R.id.headerLayout)
            // The header and the message exclude each other: the header shows only while row 0 is
            // VISIBLE, and the message shows otherwise.
            headerLayout?.visibility = if (view!!.slotsLayouts[0] != null && view!!.slotsLayouts[0]!!
                            .visibility == View.VISIBLE) View.VISIBLE else View.GONE
            view!!.findViewById<TextView>(R.id.mMessage)?.visibility = if (view!!.slotsLayouts[0] != null && view!!.slotsLayouts[0]!!
                            .visibility == View.VISIBLE) View.GONE else View.VISIBLE
            var messageText = view!!.findViewById<TextView>(R.id.mMessage)
            messageText?.text = message
        }

        /**
         * Reads PID_STATUS_POLACZENIA_OBD for the indicator and again for the text; the !! throws
         * if the parameter has no value.
         */
        fun updateConnectionStatus() {
            val view = view as OBDView?
            if (view != null) {
                val indicator = view.findViewById<CircleIndicator>(R.id.mIndicator)
                indicator?.setState(parametersInterpreter.paramValue(PidKey.PID_STATUS_POLACZENIA_OBD)!!.toInt())
            }
            var text: String
            // With no attached view the ?. calls skip the text, but obdConnected is still updated
            // for statuses 9 and 0.
            val indicatorState = parametersInterpreter.paramValue(PidKey.PID_STATUS_POLACZENIA_OBD)!!.toInt()
            when (indicatorState) {
                9 -> {
                    text = mainApplication!!.getString(R.string.obd_connected)
                    view?.findViewById<TextView>(R.id.status)?.text = text
                    obdConnected = true
                }
                1 -> {
                    text = mainApplication!!.getString(R.string.obd_interface_searching)
                    view?.findViewById<TextView>(R.id.status)?.text = text
                }
                // Statuses 2 to 8 share one text; any value outside 0 to 9 changes neither the
                // text nor obdConnected.
                2, 3, 4, 5, 6, 7, 8 -> {
                    text = mainApplication!!.getString(R.string.obd_devices_searching)
                    view?.findViewById<TextView>(R.id.status)?.text = text
                }
                0 -> {
                    text = mainApplication!!.getString(R.string.obd_no_connection)
                    view?.findViewById<TextView>(R.id.status)?.text = text
                    obdConnected = false
                }
                else -> {
                }
            }
        }

        /**
         * A non-empty Base64 value saved in preferences takes priority; without one, the device's
         * NASTAWA_OBD_PIDS_SET is applied, or pidSetPending is raised when the device or the
         * settings are not yet initialised.
         */
        fun loadActivePids() {
            val context = mainApplication ?: throw NullPointerException("Context is Null!")
            val preferences = context.applicationContext.getSharedPreferences("o_b_d_model", Context.MODE_PRIVATE)
            val base64Pids = preferences.getString("active_pids", null)
            // A null and an empty stored string are both treated as nothing saved.
            if (base64Pids == null || base64Pids.length == 0) {
                // Both initialisation flags must be true before the setting is read; otherwise
                // pidSetPending is set to true and no set is applied now.
                if (obdInterpreter.initInterpreter.deviceInitialized && obdInterpreter.setterDataInterpreter.initialized) {
                    val pidTypes = obdInterpreter.setterDataInterpreter.getValue(ConfigKey.NASTAWA_OBD_PIDS_SET) as BitsetIndex
                    obdInterpreter.applyPidSet(pidTypes)
                } else {
                    //pending
                    obdInterpreter.pidSetPending = true
                }
            } else {
                // Decoded with NO_WRAP and deserialised by the same codec as the device setting;
                // malformed Base64 makes Base64.decode throw IllegalArgumentException.
                val parsed = ConfigKey.NASTAWA_OBD_PIDS_SET.codec!!.deserialize(android.util.Base64.decode(base64Pids, android.util.Base64.NO_WRAP)) as BitsetIndex
                obdInterpreter.applyPidSet(parsed)
            }
        }

        init {
            this.obdInterpreter = obdInterpreter
            this.parametersInterpreter = parametersInterpreter
            this.mainApplication = mainApplication
            this.initInterpreter = initInterpreter
            this.popupManager = popupManager
            // Runs before any subscription is made, so the PID set is applied before this state
            // listens to any stream.
            loadActivePids()
            // Handler indexes 0 to 3 tell ObdActionHandler which stream fired; connection,
            // parameter and screen events are moved to mainScheduler.
            connectionSubscription = obdInterpreter.statusSubject.observeOn(mainScheduler).subscribe(ObdActionHandler(this, 0))
            // Unlike the other three, this stream is not moved to mainScheduler, so its handler
            // runs on whatever thread statusSubject emits on.
            initSubscription = initInterpreter.statusSubject.subscribe(ObdActionHandler(this, 1))
            parametersSubscription = parametersInterpreter.statusSubject.observeOn(mainScheduler).subscribe(ObdActionHandler(this, 2))
            screenSubscription = screenObservable.observeOn(mainScheduler).subscribe(ObdActionHandler(this, 3))
        }
    }
}
