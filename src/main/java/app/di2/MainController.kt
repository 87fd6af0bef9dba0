/*
 * Drives the main screen: the controller only sets its toolbar menu on entry, while the nested
 * Presenter does the work. Building the presenter may switch on Bluetooth, clears fullscreen mode
 * and subscribes to connection-interface updates, which init() later drops. onBindView routes each
 * toolbar, link and protocol status stream to a MainActionHandler picked by a number, and sets up
 * the ViewPager. onUnbindView disposes those streams in the same set. connectToDevice and the
 * tutorial methods are called from onBindView and can be called from the handlers.
 */
package app.di2

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Matrix
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.base.Injector
import app.base.Layout
import com.bluelinelabs.conductor.support.RouterPagerAdapter
import com.bluelinelabs.conductor.ControllerChangeType
import app.connection.ConnInterfaceInterpreter
import app.device.DeviceProvider
import app.device.ConnectionState
import app.device.ModemLink
import app.device.ResponseDecoder
import app.config.MessageDialogConfig
import app.feedback.TooltipHelper
import app.fuel.ParamSession
import dagger.android.DispatchingAndroidInjector
import app.main.MainActivityHost
import app.mvp.PresenterController
import app.obd.ObdController
import app.obd.protocol.DeviceController
import app.obd.protocol.DeviceSubjects
import app.obd.protocol.EntriesInterpreter
import app.obd.protocol.SetterManager
import io.reactivex.disposables.Disposable
import app.permission.BluetoothPermissions
import app.prefs.SettingsModel
import app.presenter.PresenterTaskQueue
import io.reactivex.Observable
import io.reactivex.Scheduler
import app.showcase.ShowcaseSequencer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import app.toolbar.ToolbarController
import com.mirerio.dte.svg.SvgImageButton
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.activity.MainActivity
import com.mirerio.stagfuel.application.MainApplication
import com.mirerio.stagfuel.ui.controller.main.MainView
import pl.droidsonroids.gif.GifDrawable
import java.io.IOException

@Layout(R.layout.controller_main)
class MainController : PresenterController<MainController.Presenter, MainView>(), Injector {
    /**
     * Lateinit, so it must be assigned before controllerInjector() is first called, or that call
     * throws.
     */
    lateinit var controllerInjector: DispatchingAndroidInjector<Controller>
    /**
     * Lateinit, and read on every enter transition, so it must be set before the controller is
     * first shown.
     */
    lateinit var toolbarOwner: ToolbarController

    class Placeholder

    /**
     * Only enter transitions change the menu; on exit the menu is left as the next screen leaves
     * it. updateMenu comes after the assignment so the new id list is applied.
     */
    override fun onChangeStarted(handler: ControllerChangeHandler, changeInfo: ControllerChangeType) {
        if (changeInfo.isEnter) {
            toolbarOwner.visibleItems = intArrayOf(R.id.action_info, R.id.action_connect, R.id.settings, R.id.bluetooth, R.id.key, R.id.aboutApp, R.id.action_guide)
            toolbarOwner.updateMenu()
        }
    }

    override fun controllerInjector(): DispatchingAndroidInjector<Controller> = controllerInjector
    @JvmField val retainViewMode = 1

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup): View {
        return super.onCreateView(inflater, group)
    }

    /**
     * Every collaborator comes in through the constructor. Each stream is handed to
     * MainActionHandler with a number (0, 1, 4–13) that selects the reaction, so the same number
     * must stay paired with the same stream.
     */
    class Presenter(
        val toolbarOwner: ToolbarController,
        val popupManager: PresenterTaskQueue,
        val toastHandler: TooltipHelper,
        val activityHolder: MainActivityHost,
        val mainScheduler: Scheduler,
        val clientProvider: DeviceProvider,
        val obdInterpreter: ObdController,
        @JvmField var initialPage: Int,
        val adapter: RouterPagerAdapter,
        @JvmField val subject: BehaviorSubject<Int>,
        val interpreterBroadcaster: DeviceSubjects,
        val setterDataInterpreter: SetterManager,
        val parameterDataInterpreter: ParamSession,
        val initInterpreter: DeviceController,
        val connInterfaceInterpreter: ConnInterfaceInterpreter,
        val entriesDataInterpreter: EntriesInterpreter,
        val mainApplication: MainApplication
    ) : app.mvp.Presenter<MainView>() {

        /**
         * Filled by showGuide and emptied by showTutorialIfNeeded before each fill, so steps do
         * not pile up across runs.
         */
        val guideSteps = ShowcaseSequencer()
        /**
         * Its settingsPrefs holds the "auto_start_bluetooth" and "show_tutorial" flags read below.
         */
        val settings: SettingsModel = SettingsModel.create(mainApplication)
        /**
         * A PublishSubject does not replay, so a subscriber only sees items emitted after it
         * subscribes.
         */
        @JvmField val stateSubject = PublishSubject.create<PromptKind>()

        /**
         * Each stays null until onBindView assigns it, which is why every dispose call uses ?.
         */
        var obdSubscription: Disposable? = null
        var initSubscription: Disposable? = null
        var broadcastSubscription: Disposable? = null
        var entriesSubscription: Disposable? = null
        var subjectSubscription: Disposable? = null
        var interpreterSubscription: Disposable? = null
        var clientSubscription: Disposable? = null

        var toolbarSubscription: Disposable? = null
        /**
         * While false, onBindView on a dev build calls connectToDevice on every bind.
         */
        var connectAttempted = false
        // Set by MainActionHandler kind 9 from the link state; the connect button disconnects
        // while it is set.
        var isConnected = false

        /**
         * Property initializers and init blocks run in declaration order, so settings is ready
         * here and connSubscription is created only after this block.
         */
        init {
            // Bluetooth autoenable
            if (settings.settingsPrefs.getBoolean("auto_start_bluetooth", false) && BluetoothAdapter.getDefaultAdapter() != null) {
                // The presenter is built before its view, so the activity is the context here.
                val context = activityHolder.currentActivity()
                // Becomes true as soon as enable() returns without throwing.
                var enabled = false
                if (BluetoothPermissions.hasConnectPermission(context)) {
                    try {
                        BluetoothAdapter.getDefaultAdapter().enable()
                        enabled = true
                    } catch (e: SecurityException) {
                        BluetoothPermissions.logError("REQUIRES_PERMISSION_BLUETOOTH_CONNECT SecurityException", Thread.currentThread().stackTrace)
                    }
                }
                // Ask for the permission when bluetooth could not be switched on
                if (!enabled) {
                    // Reached when the connect permission is missing or enable() threw a
                    // SecurityException.
                    BluetoothPermissions.requestConnectPermission(context)
                }
            }
            // Skipped when no activity is current; otherwise the cast requires that activity to be
            // a MainActivity.
            if (activityHolder.currentActivity() != null) {
                (activityHolder.currentActivity() as MainActivity).setFullscreen(false)
            }
        }

        /**
         * Subscribed during construction, so handler 1 gets updates on mainScheduler from before
         * any view is bound.
         */
        val connSubscription: Disposable? = connInterfaceInterpreter.updates.observeOn(mainScheduler).subscribe(MainActionHandler(this, 1))

        /**
         * Disposing here means handler 1 only hears updates between construction and the call to
         * init().
         */
        override fun init() {
            connSubscription?.dispose()
        }

        override fun onBindView(view: MainView) {
            super.onBindView(view)

            val toolbar = toolbarOwner
            // The seven menu ids go to handler 7. Unlike the other streams this one has no
            // observeOn, so clicks arrive on whatever thread menuClicks emits on.
            toolbarSubscription = toolbar.menuClicks(R.id.action_connect, R.id.settings, R.id.bluetooth, R.id.key, R.id.aboutApp, R.id.action_info, R.id.action_guide)
                .subscribe(MainActionHandler(this, 7))

            // hide() passes only the values on, so handler 8 cannot reach the subject itself.
            subjectSubscription = toolbar.clickSubject.hide().observeOn(mainScheduler).subscribe(MainActionHandler(this, 8))

            clientSubscription = clientProvider.observeState().observeOn(mainScheduler).subscribe(MainActionHandler(this, 9))

            entriesSubscription = entriesDataInterpreter.statusSubject.observeOn(mainScheduler).subscribe(MainActionHandler(this, 13))

            initSubscription = initInterpreter.statusSubject.observeOn(mainScheduler).subscribe(MainActionHandler(this, 10))

            interpreterSubscription = interpreterBroadcaster.stateSubject
                .observeOn(mainScheduler)
                .subscribe(MainActionHandler(this, 11))

            broadcastSubscription = interpreterBroadcaster.valueSubject
                .observeOn(mainScheduler)
                .subscribe(MainActionHandler(this, 12))

            // The listener is attached before the adapter and currentItem are set, so it is
            // already in place when the pager moves to initialPage.
            view.findViewById<ViewPager>(R.id.viewPager)!!.addOnPageChangeListener(PageChangeListener(this))

            obdSubscription = obdInterpreter.statusSubject.observeOn(mainScheduler).subscribe(MainActionHandler(this, 0))

            view.findViewById<ViewPager>(R.id.viewPager)!!.adapter = adapter

            view.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = initialPage
            // Keeps up to three pages on each side of the current one alive instead of destroying
            // and rebuilding them.
            view.findViewById<ViewPager>(R.id.viewPager)!!.offscreenPageLimit = 3

            // Tutorial
            if (toolbar.menu != null) {
                // Runs only when the toolbar menu exists, because one guide step points at the
                // R.id.action_connect menu item.
                showTutorialIfNeeded()
            }

            adapter.notifyDataSetChanged()

            // On dev builds the connection starts at bind time without a menu click, until
            // connectAttempted becomes true.
            if (mainApplication.devBuild && !connectAttempted) {
                connectToDevice()
            }
        }

        /**
         * Disposes the same subscriptions that onBindView created, so a later bind starts from
         * fresh ones.
         */
        override fun onUnbindView(view: MainView) {
            toolbarSubscription?.dispose()
            clientSubscription?.dispose()
            entriesSubscription?.dispose()
            initSubscription?.dispose()
            interpreterSubscription?.dispose()
            broadcastSubscription?.dispose()
            obdSubscription?.dispose()
            subjectSubscription?.dispose()
            // During a configuration change the adapter stays attached; otherwise it is set to
            // null. The cast requires the view's context to be an AppCompatActivity.
            if (!(view.context as AppCompatActivity).isChangingConfigurations) {
                view.findViewById<ViewPager>(R.id.viewPager)!!.adapter = null
            }
            // Removes the PageChangeListener added in onBindView, so rebinding does not stack a
            // second one.
            view.findViewById<ViewPager>(R.id.viewPager)!!.clearOnPageChangeListeners()
            obdSubscription?.dispose()
            super.onUnbindView(view)
        }

        /**
         * Picks one outcome. No Bluetooth hardware gives bt_not_supported. Bluetooth off with USB
         * hidden gives bt_off_message. No saved address with USB hidden asks yes/no through
         * handler 4. Any other case reads the link state into handler 5, or handler 6 on error.
         */
        fun connectToDevice() {
            val context: Context = mainApplication
            // The saved device address lives under "address" in "bluetooth_model"; a missing key
            // reads as "", which counts as no paired device.
            val bluetoothPrefs = context.applicationContext.getSharedPreferences(
                "bluetooth_model", Context.MODE_PRIVATE
            )

            val usbItem = toolbarOwner.menu?.findItem(R.id.action_usb)
            val hasUsbMenuItem = toolbarOwner.menu?.findItem(R.id.action_usb) != null
            // True only when a menu exists, holds R.id.action_usb, and that item is visible.
            val usbVisible = hasUsbMenuItem && usbItem != null && usbItem.isVisible

            val currentView = view
            val messageRes: Int
            // The hardware check runs only while a view is bound; with no view it is skipped and
            // the adapter check follows.
            if (currentView != null && !currentView.context.packageManager.hasSystemFeature("android.hardware.bluetooth")) {
                messageRes = R.string.bt_not_supported
            } else {
                // Example: Bluetooth off and the USB item hidden skips this branch, so messageRes
                // becomes bt_off_message and a toast is shown.
                if (BluetoothAdapter.getDefaultAdapter().isEnabled || usbVisible) {
                    val address: String = bluetoothPrefs.getString("address", "")!!
                    if (address.isEmpty() && !usbVisible) {
                        val config = MessageDialogConfig(
                            context.getString(R.string.gas_gas_level_ac_stag),
                            context.getString(R.string.message_no_paired_devices),
                            context.getString(R.string.message_button_yes),
                            context.getString(R.string.message_button_no)
                        )
                        popupManager.submitBoolean(config).subscribe(MainActionHandler(this, 4))
                    } else {
                        // Only the current state of the active link (ResponseDecoder(4) gives its
                        // state subject) is used. If the stream ends with no state, firstOrError
                        // reports an error, so callback 6 runs instead of 5.
                        clientProvider.observeConnection()
                            .flatMap(ResponseDecoder(4) as io.reactivex.functions.Function<ModemLink, Observable<ConnectionState>>)
                            .firstOrError()
                            .subscribe(MainActionHandler(this, 5), MainActionHandler(this, 6))
                    }
                    // Both dialog and link branches return here, so the toast below is only for
                    // the two message cases.
                    return
                }
                messageRes = R.string.bt_off_message
            }
            toastHandler.showMessage(context.getString(messageRes))
        }

        /**
         * Appends the whole step list; with no bound view it returns before adding anything.
         */
        fun showGuide() {
            val view = view ?: return

            val dashboard = SvgImageButton(view.context)
            val context = view.context

            // 1 is View.LAYER_TYPE_SOFTWARE, so the button is drawn in software.
            dashboard.setLayerType(1, null)
            dashboard.visible = true
            dashboard.matrix = Matrix()
            dashboard.paint = Paint().also { it.isFilterBitmap = true }
            dashboard.loadPicture(context, "stag_logos")
            // Stays null when the GIF fails to load; the ImageView then gets no drawable and the
            // step still runs.
            var gifDrawable: GifDrawable? = null
            try {
                gifDrawable = GifDrawable(view.resources, R.drawable.bluetooth_tutorial)
                gifDrawable.setSpeed(1.0f)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val connectionImageView = ImageView(view.context)
            connectionImageView.setImageDrawable(gifDrawable)


            // Steps are appended in this order. Each constructor form pairs a text id with a
            // second string id, a view, a null id, or a leading 0/1 and a view id.
            val introStep = ShowcaseSequencer.PositionedStep(R.string.guide_text_1,
                R.string.guide_welcome)
            guideSteps.addStep(introStep)
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(R.string.guide_text_2, dashboard))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(R.string.guide_text_3, null as Int?))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(R.string.guide_text_4, connectionImageView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_text_5, R.id.action_connect))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(R.string.guide_text_6, null as Int?))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(R.string.guide_text_7, null as Int?))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(0, R.string.guide_fuel_2, R.id.speedValueTextView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(0, R.string.guide_fuel_3, R.id.currentValueTextView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(0, R.string.guide_fuel_4, R.id.averageValueTextView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(0, R.string.guide_fuel_5, R.id.totalValueTextView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(0, R.string.guide_fuel_6, R.id.refuelValueTextView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(0, R.string.guide_fuel_7, R.id.dailyValueTextView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(R.string.guide_text_8, null as Int?))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_1, R.id.btnInjB))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_2, R.id.btnInjG))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_3, R.id.btnGasP))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_4, R.id.btnMAP))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_5, R.id.btnRedT))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_6, R.id.btnGasT))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_7, R.id.btnAKU))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_8, R.id.btnLambda))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_9, R.id.dashboardView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_10, R.id.dashboardView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(1, R.string.guide_params_11, R.id.plotView))
            guideSteps.addStep(ShowcaseSequencer.PositionedStep(R.string.guide_text_9, null as Int?))
        }

        /**
         * Runs when "show_tutorial" is true (default on first run) or progress was saved, and the
         * guide is not already running. Example: flag false, no saved position, so nothing
         * happens.
         */
        fun showTutorialIfNeeded() {
            val hasSavedProgress = guideSteps.savedPosition != null
            val alreadyStarted = guideSteps.started
            if ((settings.settingsPrefs.getBoolean("show_tutorial", true) || hasSavedProgress) && !alreadyStarted) {
                // Clears earlier steps before showGuide appends the full list again.
                guideSteps.reset()
                showGuide()
                guideSteps.start(activityHolder.currentActivity())
                // Cleared after starting, so later binds reopen the guide only when a saved
                // position exists.
                settings.settingsPrefs.edit().putBoolean("show_tutorial", false).apply()
            }
        }
    }
}
