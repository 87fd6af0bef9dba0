/*
 * Builds the Dagger component in onCreate and installs it into the application. It then reads the
 * package's version name to set the logging flag and the version numbers. The lateinit fields and
 * injector getters expose the shared services. The companion functions take the application as a
 * parameter; they enable or disable toolbar actions, run a task on the current activity's UI
 * thread, report Bluetooth/USB start errors and refresh entries.
 */
package com.mirerio.stagfuel.application

import android.app.Activity
import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator

import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.activity.MainActivity
import com.bluelinelabs.conductor.Controller
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import io.reactivex.disposables.Disposable

import app.base.Injector
import app.di.AppComponent
import app.di.ApplicationCallback
import app.di.ApplicationTask
import app.di.DaggerAppComponent
import app.events.CatalogEvent
import app.feedback.TooltipHelper
import app.handler.PictureCache
import app.log.DebugLog
import app.main.MainActivityHost
import provider.SvgManagerProvider
import app.obd.protocol.EntriesInterpreter
import app.toolbar.ToolbarOwner

class MainApplication : Application(), HasActivityInjector, Injector, SvgManagerProvider {
    lateinit var activityInjector: DispatchingAndroidInjector<Activity>

    override fun activityInjector(): AndroidInjector<Activity> {
        return activityInjector
    }

    lateinit var svgManagerInstance: PictureCache

    override fun getSvgManager(): PictureCache {
        return svgManagerInstance
    }

    lateinit var controllerInjector: DispatchingAndroidInjector<Controller>

    override fun controllerInjector(): DispatchingAndroidInjector<Controller> {
        return controllerInjector
    }

    /**
     * Read in onCreate right after install, so it must be assigned by then or onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var entriesInterpreter: EntriesInterpreter

    /** The component built in onCreate; the views and dialogs read its providers. */
    lateinit var applicationComponent: AppComponent

    val appComponent: AppComponent
        get() = applicationComponent

    /**
     * Starts the link again after a connection error; a failure reaches onStartError (kind 1), an
     * ended link enables the toolbar actions again (run).
     */
    fun init() {
        // Status results are observed on the main scheduler and their items are ignored; error and
        // completion each go to a separate ApplicationCallback of kind 1.
        applicationComponent.deviceControllerProvider.get().readStatus(ApplicationTask(this, 0))
            .observeOn(applicationComponent.mainSchedulerProvider.get())
            .subscribe({ }, ApplicationCallback(this, 1), ApplicationCallback(this, 1))
    }

    /** Disposed by MainActivity when the app finishes. */
    var settingsSubscription: Disposable? = null

    override fun onCreate() {
        super.onCreate()

        val refWatcher = DebugLog.refWatcher()

        // Logging is on while the component is built; it is switched off below only for a non-dev
        // version name, and stays on if package info is missing.
        DebugLog.enabled = true

        val builder = DaggerAppComponent.builder()
        builder.withApplication(this)
        builder.withModule(refWatcher)
        applicationComponent = builder.build()
        applicationComponent.install(this)

        // get dev mode
        var packageInfo: PackageInfo? = null

        try
        {
            packageInfo = packageManager.getPackageInfo(this.packageName, 0)
        }
        catch (e: PackageManager.NameNotFoundException)
        {
            e.printStackTrace()
        }

        if (packageInfo != null) {
            // version code
            versionCode = packageInfo.versionCode

            // The non-null assertion makes a package without a version name throw here.
            val versionName = packageInfo.versionName!!

            if (versionName.isDevBuild()) {
                devBuild = true
                DebugLog.enabled = true
            } else {
                DebugLog.enabled = false
                // A non-dev name needs two dots: "2.15.3" gives firstDot 1 and secondDot 4, hence
                // major 2, minor 15, patch 3. Fewer dots run the scans past the end and throw
                // StringIndexOutOfBoundsException, and a non-numeric part throws
                // NumberFormatException. Major is narrowed to a Byte and the others to Short, so
                // values keep their meaning only up to 127 and 32767.
                var firstDot = 0
                while (versionName[firstDot] != '.')
                    firstDot++
                var secondDot = firstDot + 1
                while (versionName[secondDot] != '.')
                    secondDot++
                versionMajor = Integer.parseInt(versionName.substring(0, firstDot))
                    .toByte()
                versionMinor =
                    Integer.parseInt(versionName.substring(firstDot + 1, secondDot))
                        .toShort()
                versionPatch = Integer.parseInt(
                    versionName.substring(
                        secondDot + 1,
                        versionName.length
                    )
                )
                    .toShort()
            }
        }

        // init entries interpreter
        entriesInterpreter.statusSubject.subscribe(ApplicationCallback(this, 0))
    }

    /**
     * These initializers run at construction, before onCreate, so onCreate's assignments stick;
     * dev builds and missing package info leave the version fields at zero.
     */
    var devBuild = false

    var versionCode: Int = ZERO

    var versionMajor: Byte = ZERO.toByte()

    var versionMinor: Short = ZERO.toShort()

    var versionPatch: Short = ZERO.toShort()

    companion object
    {
        @Suppress("unused")
        const val ZERO: Int = 0

        // One tone generator serves every start error, rather than a new unreleased one each time.
        private var startErrorTone: ToneGenerator? = null

        @JvmStatic
        fun enableToolbarActions(application: MainApplication) {
            application.toolbarOwner.setActionsEnabled(true)
        }

        @JvmStatic
        fun runOnActivityUiThread(application: MainApplication) {
            // Throws NullPointerException when no activity is current.
            val activity = application.activityHolder.currentActivity()!!
            activity.runOnUiThread(ApplicationTask(application, 1))
        }

        @JvmStatic
        fun onStartError(application: MainApplication, error: Throwable?) {
            // The permission dialog appears only for BluetoothStartException with an activity
            // present; the toast, tone and re-enabled toolbar actions follow for every error.
            if (error is BluetoothStartException && application.activityHolder.currentActivity() != null) {
                application.activityHolder.currentActivity().showBluetoothPermissionDialog()
            }
            application.toastHandler.showMessage(application.getString(R.string.error_cant_start_bluetooth_usb))
            try {
                (startErrorTone ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).also { startErrorTone = it }).startTone(ToneGenerator.TONE_PROP_BEEP2)
            } catch (e: Exception) {
                // the warning tone is optional
            }
            application.toolbarOwner.setActionsEnabled(true)
        }

        @JvmStatic
        fun disableToolbarActions(application: MainApplication) {
            application.toolbarOwner.setActionsEnabled(false)
        }

        @JvmStatic
        fun onEntriesEvent(application: MainApplication, event: CatalogEvent?) {
            // only the second event kind refreshes the entries
            if (event?.ordinal == 1) {
                application.entriesInterpreter.refreshEntries()
            }
        }
    }

    // Toolbar owner

    lateinit var toolbarOwner: ToolbarOwner

    // activity holder
    lateinit var activityHolder: MainActivityHost

    // Toast handler

    lateinit var toastHandler: TooltipHelper

    var usbHelper: Disposable? = null
}
