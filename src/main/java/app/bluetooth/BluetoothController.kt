/*
 * Runs a Bluetooth settings screen whose presenter fills a single-choice list with the paired
 * devices and checks the row whose address matches the one saved in preferences. While a view is
 * attached, the presenter listens to toolbar clicks, device status updates, adapter state
 * broadcasts and activity results, and releases the click and status subscriptions and the
 * receiver on detach. The discovery popup writes the chosen address into the same preferences that
 * refreshDeviceList reads, and the awaitingPermission flag keeps that popup bound across view
 * changes. Discovery starts only when location permission is granted and GPS is on.
 */
package app.bluetooth

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.widget.AbsListView
import android.widget.ListView
import app.base.Layout
import app.bluetooth2.BluetoothDiscovery
import app.bluetooth2.PermissionUtils
import app.dialog.StatePresenter
import app.main.DialogClickListener
import app.mvp.Presenter
import app.mvp.PresenterController
import app.obd.protocol.DeviceController
import app.obd.protocol.UiActionHandler
import app.prefs.BluetoothModel
import app.toolbar.ToolbarController
import app.ui.DialogActionListener
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.activity.MainActivity
import com.mirerio.stagfuel.application.MainApplication
import com.mirerio.stagfuel.ui.controller.bluetooth.BluetoothView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import gps.GpsTracker
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

// Conductor controller for Bluetooth settings screen (controller_bluetooth.xml)
// Handles device discovery, selection, and Bluetooth state changes
@Layout(R.layout.controller_bluetooth)
class BluetoothController : PresenterController<BluetoothController.BluetoothPresenter, BluetoothView>() {

    /**
     * This must be assigned before the first entering transition, because onChangeStarted reads it
     * and a lateinit property that was never set throws.
     */
    lateinit var toolbarOwner: ToolbarController

    /**
     * Only entering changes touch the toolbar, so leaving this screen keeps whatever actions the
     * next screen sets.
     */
    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        // Show configuration and settings icons
        if (changeType.isEnter) {
            toolbarOwner.visibleActions = intArrayOf(R.id.configuration, R.id.settings)
            toolbarOwner.invalidate()
        }
    }

    class BluetoothPresenter(
        private val mainApplication: MainApplication,
        private val toolbarOwner: ToolbarController,
        private val initInterpreter: DeviceController,
        private val gpsManager: GpsTracker,
        private val mainScheduler: Scheduler
    ) : Presenter<BluetoothView>() {

        /**
         * Its bluetoothPrefs hold the "address" key that the popup writes in onDeliver and that
         * refreshDeviceList reads to decide which row is checked.
         */
        @JvmField val preferences = BluetoothModel(mainApplication)
        /**
         * Set to true in startDiscovery and cleared in onDeliver; while true, attachView and
         * detachView bind and unbind stateUtility to the view's popup, so a popup that is open
         * when the view changes stays connected.
         */
        private var awaitingPermission: Boolean = false
        private var bluetoothReceiver: AdapterStateReceiver? = null
        /**
         * Disposed at the start of attachView and in init, so each attach leaves at most one
         * result subscription.
         */
        private var activitySubscription: Disposable? = null
        private var locationSubscription: Disposable? = null
        private var stateSubscription: Disposable? = null

        init {
            // Initializes the Bluetooth helper with the default adapter
            BluetoothDiscovery(BluetoothAdapter.getDefaultAdapter())
        }

        // Stores the address picked in the discovery popup
        private val stateUtility = object : StatePresenter(0) {
            // A null result leaves the saved address and the list as they are; in every case the
            // popup is treated as finished.
            override fun onDeliver(result: Any?) {
                val address = result as String?
                if (address != null) {
                    // apply() updates the in-memory preferences at once, so the refresh that
                    // follows already sees the new address even though the disk write happens
                    // later.
                    preferences.bluetoothPrefs.edit().putString("address", address).apply()
                    refreshDeviceList()
                }
                awaitingPermission = false
            }
        }

        /**
         * setupDeviceList must run before refreshDeviceList, because the refresh casts the list's
         * adapter to DeviceListAdapter and a list without an adapter would make that cast throw.
         */
        override fun attachView(view: BluetoothView) {
            super.attachView(view)

            setupDeviceList()
            refreshDeviceList()

            if (awaitingPermission) {
                stateUtility.attachView(view.popup)
            }

            updateToolbar()

            // The integer passed to BluetoothEventListener selects its role; this file uses 0 for
            // list clicks, 1 for toolbar clicks and 2 for status updates.
            stateSubscription = toolbarOwner.actionClicks(R.id.settings, R.id.configuration).subscribe(
                BluetoothEventListener(this, 1)
            )

            val receiver = AdapterStateReceiver(this)
            bluetoothReceiver = receiver

            // The status updates are moved to mainScheduler so the handler can update views on the
            // main thread.
            locationSubscription = initInterpreter.statusSubject
                .observeOn(mainScheduler)
                .subscribe(BluetoothEventListener(this, 2))

            // The receiver is registered on the application context on every attach, so detachView
            // must unregister it, or each later attach adds another live receiver.
            mainApplication.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

            val searchButton = view.findViewById<FloatingActionButton>(R.id.bluetooth_screen_search_devices_button)
            if (searchButton != null) {
                searchButton.setOnClickListener(DialogActionListener(1, this, view))
            }

            activitySubscription?.let { it.dispose() }
            // The view's context must be a MainActivity; any other context makes this cast throw.
            val activity = view.context as MainActivity
            activitySubscription = activity.resultSubject.subscribe(
                UiActionHandler(2, this, view)
            )
        }

        /**
         * Undoes attachView apart from activitySubscription, which stays active until the next
         * attach or init.
         */
        override fun detachView(view: BluetoothView) {
            if (awaitingPermission) {
                stateUtility.detachView(view.popup)
            }

            stateSubscription?.let { it.dispose() }
            stateSubscription = null

            bluetoothReceiver?.let {
                mainApplication.unregisterReceiver(it)
                bluetoothReceiver = null
            }

            locationSubscription?.let { it.dispose() }

            super.detachView(view)
        }

        override fun init() {
            activitySubscription?.let { it.dispose() }
        }

        /**
         * Throws if there is no view, no list or no adapter, because the nullable result is cast
         * to a non-null type.
         */
        fun getDeviceAdapter(): DeviceListAdapter {
            val listView = view?.findViewById<ListView>(R.id.screen_bluetooth_list)
            return listView?.getAdapter() as DeviceListAdapter
        }

        // Update toolbar icons depending on whether the interpreter is initialized
        fun updateToolbar() {
            if (initInterpreter.deviceInitialized) {
                toolbarOwner.visibleActions = intArrayOf(R.id.settings, R.id.configuration)
                toolbarOwner.invalidate()
            } else {
                toolbarOwner.showOnly(R.id.settings)
            }
        }

        // Refresh list of paired Bluetooth devices
        fun refreshDeviceList() {
            val context = view?.context
            var items = emptyList<String>()
            if (BluetoothDiscovery.hasConnectPermission(context)) {
                try {
                    // Each entry is formatted as "name\naddress" and sorted as text, so entries
                    // order by name first; for example "Car\n00:11" comes before "Phone\n00:01".
                    items = BluetoothDiscovery.adapter.bondedDevices
                        .map { device -> device.name + "\n" + device.address }
                        .sorted()
                } catch (ex: SecurityException) {
                    BluetoothDiscovery.logStackTrace("REQUIRES_PERMISSION_BLUETOOTH_CONNECT SecurityException", Thread.currentThread().stackTrace)
                    BluetoothDiscovery.showPermissionDeniedToast(context)
                }
            } else {
                BluetoothDiscovery.showPermissionDeniedToast(context)
            }

            val deviceAdapter = getDeviceAdapter()
            deviceAdapter.run {
                clear()
                addAll(
                    *items.map {
                        // This splits the text built above back into its name and address.
                        val (name, address) = it.split("\n")
                        BluetoothDeviceItem(name, address)
                    }.toTypedArray()
                )
                notifyDataSetChanged()
            }

            val prefs = preferences.bluetoothPrefs
            // When no address has been stored, preferences.name is used as the value to match.
            val selectedAddress = prefs.getString("address", preferences.name)
            val listAdapter = getDeviceAdapter()
            // This is a linear scan for the first row with the saved address; for example, if the
            // address sits at index 2, position becomes 2 and that row is checked, and if no row
            // matches, position stays INVALID_POSITION (-1).
            var position = AbsListView.INVALID_POSITION
            for (index in 0 until listAdapter.count) {
                val item = listAdapter.getItem(index) as BluetoothDeviceItem?
                if (item?.address == selectedAddress) {
                    position = index
                    break
                }
            }

            if (position != AbsListView.INVALID_POSITION) {
                val listView = view?.findViewById<ListView>(R.id.screen_bluetooth_list)
                listView?.setSelection(position)
                listView?.setItemChecked(position, true)
            } else {
                val listView = view?.findViewById<ListView>(R.id.screen_bluetooth_list)
                listView?.setSelection(position)
                listView?.setItemChecked(position, false)
            }

            // The adapter keeps the same index as the list, including -1 when no row matches.
            deviceAdapter.selectedPosition = position
        }

        // Set up the device list adapter and click listener
        fun setupDeviceList() {
            val clickListener = BluetoothEventListener(this, 0)

            // This cast throws when there is no view or when its context is not an Activity.
            val activity = view?.context as Activity
            // The single-choice row layout goes with CHOICE_MODE_SINGLE below, so at most one row
            // shows as checked.
            val adapter = DeviceListAdapter(clickListener, activity, android.R.layout.simple_list_item_single_choice)
            val listView = view?.findViewById<ListView>(R.id.screen_bluetooth_list)
            if (listView != null) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE)
            }
            if (listView != null) {
                listView.setAdapter(adapter)
            }
        }

        // Start Bluetooth device discovery popup
        fun startDiscovery(view: BluetoothView) {
            if (PermissionUtils.hasFineLocationPermission(view.context)) {
                if (gpsManager.isGpsEnabled()) {
                    // The flag is set before the popup is attached, so a detach that happens while
                    // the popup is open unbinds it, and the next attach binds it again.
                    awaitingPermission = true
                    stateUtility.attachView(view.popup)
                    // Saving a new BluetoothState starts the popup from a fresh state.
                    stateUtility.saveState(BluetoothState())
                } else {
                    // With GPS off, discovery does not start; the user is sent to the location
                    // settings with the activity's gpsRequestCode.
                    val activity = view.context as MainActivity
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    activity.startActivityForResult(intent, activity.gpsRequestCode, null)
                }
            } else {
                // Without location permission, a dialog that cannot be cancelled explains the
                // requirement and offers only an OK button.
                val activity = view.context as MainActivity
                AlertDialog.Builder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.dialog_android_6_requirement)
                    .setCancelable(false)
                    .setNeutralButton(android.R.string.ok, DialogClickListener(0, activity))
                    .show()
            }
        }
    }
}
