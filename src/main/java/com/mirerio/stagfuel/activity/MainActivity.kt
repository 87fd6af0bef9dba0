/*
 * Hosts the app's single Conductor router and ties Android lifecycle callbacks to injected shared
 * objects. Injection runs first in onCreate, then the router, toolbar styling and USB receiver are
 * set up. Each lifecycle step is pushed into activityHolder.subject, so other code can follow the
 * activity without holding it. Toolbar events and parameter status reach MainMenuConsumer only
 * between onStart and onStop. Permission and GPS outcomes are emitted on resultSubject, and
 * onDestroy releases what onCreate registered.
 */
package com.mirerio.stagfuel.activity

import android.app.AlertDialog
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.shapes.RectShape
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import app.bluetooth2.BluetoothDiscovery
import com.mirerio.dte.communication.usb.usbserial.driver.UsbSerialProber
import com.mirerio.dte.communication.usb.usbserial.util.USBHelper
import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.application.MainApplication
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import dagger.android.HasActivityInjector
import dagger.internal.Preconditions
import app.decode.PidKey
import app.events.InterpreterCommand
import gps.GpsTracker
import app.obd.protocol.DeviceController
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import app.dialog.LifecycleStage
import app.main.MainActivityHost
import app.main.DialogClickListener
import app.main.GradientShaderFactory
import app.main.MainMenuConsumer
import app.main.UsbReceiver
import app.fuel.ParamSession
import app.prefs.SettingsModel
import splash.SplashController
import app.toolbar.ToolbarController
import app.toolbar.ToolbarEvent
import app.main.CustomTypefaceSpan
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class MainActivity : AppCompatActivity() {

  /**
   * Created in onStart and disposed and nulled in onStop, so each start gets a fresh subscription
   * and a stopped activity receives nothing.
   */
  var parameterSubscription: Disposable? = null
  var toolbarSubscription: Disposable? = null
  /**
   * Registered in onCreate and unregistered in onDestroy; the null check there stops a second
   * unregister.
   */
  var usbReceiver: UsbReceiver? = null
  /** Use flag in order to define double click */
  var backPressedOnce: Boolean = false

  val locationPermissionRequestCode = 1
  val gpsRequestCode = 2
  /**
   * A PublishSubject replays nothing, so a subscriber only sees results emitted after it
   * subscribes.
   */
  val resultSubject = PublishSubject.create<PermissionResult>()
  val bluetoothPermissionRequestCode = 2
  val bluetoothPermissions = arrayOf(
    "android.permission.BLUETOOTH_SCAN",
    "android.permission.BLUETOOTH_CONNECT"
  )
  /**
   * Holds views found by cachedView for the life of the activity; nothing in this class removes
   * entries.
   */
  val viewCache = LinkedHashMap<Int, View>()

  lateinit var router: Router

  @Inject
  lateinit var activityHolder: MainActivityHost

  @Inject
  lateinit var toolbarOwner: ToolbarController

  @Inject
  lateinit var parameterDataInterpreter: ParamSession

  @Inject
  lateinit var initInterpreter: DeviceController

  @Inject
  lateinit var gpsManager: GpsTracker

  @Inject
  lateinit var mainApplication: MainApplication

  companion object {
    const val ZERO = 0
  }

  /**
   * Emits GPS_IS_ON only when the GPS request returns and GPS is now on; if it is still off,
   * nothing is emitted.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    if (requestCode == gpsRequestCode) {
      if (gpsManager.isGpsEnabled()) {
        resultSubject.onNext(PermissionResult.GPS_IS_ON)
      }
    }
  }

  /**
   * Closes the app on a second back press while the root controller is shown
   */
  override fun onBackPressed() {
    // A backstack of one means the root controller is showing, so back would leave the app; any
    // deeper stack goes to the router.
    if (router.backstackSize == 1) {
      if (!backPressedOnce) {
        backPressedOnce = true

        // A second press while backPressedOnce is still true finishes the activity; the one-second
        // timer hands control to MainMenuConsumer with code 2.
        Observable.timer(1, TimeUnit.SECONDS)
          .subscribe(MainMenuConsumer(this, 2))

        Toast.makeText(this, getString(R.string.message_press_back_again), Toast.LENGTH_SHORT).show()
      } else {
        finish()
      }

    } else if (!router.handleBack()) {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    val application = application
    if (application !is HasActivityInjector) {
      throw RuntimeException(
        String.format(
          "%s does not implement %s",
          application.javaClass.canonicalName,
          HasActivityInjector::class.java.canonicalName
        )
      )
    }
    val injector = application.activityInjector()
    Preconditions.checkNotNull(injector, "%s.activityInjector() returned null", application.javaClass)
    injector.inject(this)

    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

    super.onCreate(savedInstanceState)

    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    setContentView(R.layout.activity_main_layout)

    val toolbar = cachedView(R.id.toolbar) as Toolbar?
    setSupportActionBar(toolbar)

    // Set up a Conductor Router
    val container = cachedView(R.id.controller_container) as ChangeHandlerFrameLayout

    // attachRouter restores any saved backstack from savedInstanceState, so the splash root is set
    // only when the stack is empty and recreation keeps the user's place.
    router = Conductor.attachRouter(this, container, savedInstanceState)

    if (router.backstackSize <= 0) {
      router.setRoot(RouterTransaction.with(SplashController()))
    }

    // Only a weak reference is shared, so the holder does not keep a destroyed activity alive.
    activityHolder.activityRef = WeakReference(this)
    activityHolder.subject.onNext(LifecycleStage.CREATE)

    // Handler to handle toolbar
    toolbarOwner.activity = this
    setSupportActionBar(toolbar)

    // The action bar is stored here so setFullscreen can show or hide it through toolbarOwner.
    toolbarOwner.subscription = supportActionBar

    setSupportActionBar(toolbar)

    val gradColors = intArrayOf(-15451549, -15650477, -16114641, -16511979, -16710906, -16777216)
    val gradPos = floatArrayOf(0.0f, 0.1f, 0.36f, 0.61f, 0.83f, 1.0f)
    // gradColors and gradPos must be the same length; each position from 0 to 1 gives where the
    // matching color sits along the bar.
    val factory = GradientShaderFactory(gradColors, gradPos)

    // app custom gradient color bar
    val background = PaintDrawable().apply {
      shape = RectShape()
      shaderFactory = factory
    }

    // If the action bar or its title is null, the !! throws and is caught, so title styling and
    // the gradient are skipped and the bar stays as it is.
    try {
      val actionBar = supportActionBar!!

      // set title simple for build new color support bar
      val title = supportActionBar!!.title!!.toString()

      val titleSpannableString = SpannableString(title)
      // The span covers the whole title, from 0 to its length, so the custom typeface applies to
      // every character.
      titleSpannableString.setSpan(
        CustomTypefaceSpan(this),
        0,
        titleSpannableString.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
      )

      actionBar.title = titleSpannableString

      supportActionBar!!.setBackgroundDrawable(background)

      supportActionBar!!.invalidateOptionsMenu()
    } catch (ignored: NullPointerException) {

    }

    // Initialize USB broadcast receiver.
    usbReceiver = UsbReceiver(this)

    val filter = IntentFilter().apply {
      addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
      addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
    }

    registerReceiver(usbReceiver, filter)

    // Toolbar items start enabled only when USB host mode is ready on this device.
    toolbarOwner.enable(USBHelper.isUSBHostReady(this))
  }

  /**
   * Each menu item id that has no queue gets an empty one, so onOptionsItemSelected can tell
   * handled ids apart. States, titles and icons stored in toolbarOwner are then reapplied to the
   * new menu, and MENU_INFLATED is sent last, once the menu is complete.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean =
    with(toolbarOwner) {
      this.menu = menu
      activity.menuInflater.inflate(R.menu.main, menu)
      (0 until menu.size()).forEach { index ->
        if (queues[menu.getItem(index).itemId] == null) {
          queues.put(menu.getItem(index).itemId, ConcurrentLinkedQueue())
        }
      }
      (0 until enabledStates.size()).forEach { index ->
        this@with.menu?.findItem(enabledStates.keyAt(index))?.isEnabled = enabledStates.valueAt(index)
      }
      (0 until titles.size()).forEach { index ->
        this@with.menu?.findItem(titles.keyAt(index))?.title = titles.valueAt(index)
      }
      (0 until icons.size()).forEach { index ->
        this@with.menu?.findItem(icons.keyAt(index))?.icon = icons.valueAt(index)
      }
      updateMenuItems()
      events.onNext(ToolbarEvent.MENU_INFLATED)
      true
    }

  /**
   * toolbarOwner outlives this activity, so its activity, menu and action bar links are cleared to
   * avoid holding a destroyed instance.
   */
  override fun onDestroy() {
    toolbarOwner.run {
      activity = null
      menu?.run {
        clear()
        menu = null
      }

      subscription = null
    }

    with(activityHolder) {
      subject.onNext(LifecycleStage.DESTROY)

      // The reference is cleared only if the holder still points at this instance, so a newer
      // activity already stored there is kept.
      if (activity == this@MainActivity) {
        activityRef.clear()
      }
    }

    // Unregister the USBEvent broadcast receiver.
    usbReceiver?.let {
      unregisterReceiver(it)
      usbReceiver = null
    }

    // The Bluetooth and interpreter steps run only when the activity is really finishing, not when
    // it is destroyed for a configuration change.
    if (isFinishing) {
      // app is being finished
      if (SettingsModel.create(this).settingsPrefs.getBoolean("auto_stop_bluetooth", false)) {
        // A successful disable returns from run and skips the toast. Missing connect permission or
        // a SecurityException both fall through to the permission-denied toast.
        run {
          if (BluetoothDiscovery.hasConnectPermission(this)) {
            try {
              val adapter = BluetoothAdapter.getDefaultAdapter()
              adapter?.disable()
              return@run
            } catch (e: SecurityException) {
              BluetoothDiscovery.logStackTrace(
                "REQUIRES_PERMISSION_BLUETOOTH_CONNECT SecurityException",
                Thread.currentThread().stackTrace
              )
            }
          }
          // Bluetooth could not be turned off
          BluetoothDiscovery.showPermissionDeniedToast(this)
        }
      }

      mainApplication.settingsSubscription?.dispose()
      initInterpreter.eventSource.stateSubject.onNext(InterpreterCommand.DESTROY)
    }

    super.onDestroy()
  }

  /**
   * Returns true whenever a queue exists for the id, even if it is empty or every subject in it is
   * disposed. Only ids with no queue go to the default handler.
   */
  override fun onOptionsItemSelected(item: MenuItem) =
    with(toolbarOwner) {
      var found = false

      if (queues[item.itemId] != null) {
        queues[item.itemId]?.forEach {
          if (!it.first.isDisposed) {
            it.first.onNext(item.itemId)
          }
        }
        found = true
      }

      found || super.onOptionsItemSelected(item)
    }

  /**
   * PAUSE is emitted before super.onPause and RESUME after super.onResume, so listeners see the
   * activity while it is still, or already, in the foreground.
   */
  override fun onPause() {
    activityHolder.subject.onNext(LifecycleStage.PAUSE)
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    activityHolder.subject.onNext(LifecycleStage.RESUME)
  }

  override fun onStart() {
    super.onStart()

    toolbarSubscription = toolbarOwner.events
      .hide()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        MainMenuConsumer(this, 0)
      )

    parameterSubscription = parameterDataInterpreter.statusSubject
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        MainMenuConsumer(this, 1)
      )

    // START is emitted after both subscriptions exist; onStop emits STOP before disposing them.
    activityHolder.subject.onNext(LifecycleStage.START)
  }

  override fun onStop() {
    activityHolder.subject.onNext(LifecycleStage.STOP)

    toolbarSubscription?.dispose()
    parameterSubscription?.dispose()

    toolbarSubscription = null
    parameterSubscription = null

    super.onStop()
  }

  /**
   * Update automatic icon
   */
  fun updateMenuIcon(menuItem: MenuItem?) {
    if (menuItem == null)
      return

    val autoIconView = AppCompatImageView(this)
    val auto = parameterDataInterpreter.paramValue(PidKey.PID_STAN_SYSTEMU).toInt()

    val source = when (auto) {
      1 -> R.drawable.auto_blue
      2 -> R.drawable.auto_red
      10 -> R.drawable.auto_green
      else -> R.drawable.auto_grey
    }

    autoIconView.setImageResource(source)
    menuItem.icon = autoIconView.drawable
  }

  /**
   * Used for show/hide the status bar and the action bar in fullscreen mode
   */
  fun setFullscreen(isFullscreen: Boolean) {
    val window = window

    if (isFullscreen)
      window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
      )
    else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    toolbarOwner.subscription?.run {
      when (!isFullscreen) {
        true -> show()
        false -> hide()
      }
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<out String>, grantResults: IntArray
  ) {
    // Only the first grant result is checked; an empty array, as when the request is cancelled,
    // counts as rejected.
    if (requestCode == locationPermissionRequestCode) {
      resultSubject.onNext(
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) PermissionResult.LOCATION_PERMISSION_GRANTED
        else PermissionResult.LOCATION_PERMISSION_REJECTED
      )
    }
  }


  /**
   * Returns a view of this activity by its resource id.
   * Views found in the activity are kept in a cache for later lookups.
   */
  fun cachedView(viewId: Int): View? {
    var view = viewCache[viewId]

    if (view == null) {
      view = findViewById(viewId)
      if (view != null) {
        viewCache[viewId] = view
      }
    }

    return view
  }

  fun showBluetoothPermissionDialog() {
    AlertDialog.Builder(this)
      .setTitle(android.R.string.dialog_alert_title)
      .setMessage(R.string.message_bluetooth_access_is_required)
      .setNeutralButton(
        android.R.string.ok,
        DialogClickListener(1, this)
      )
      .show()
  }

  /**
   * Only the first driver the prober finds is used, and permission is requested only if not
   * already held. The answer comes back as a broadcast with the device-attached action.
   */
  fun requestUsbPermission() {
    val manager = getSystemService(Context.USB_SERVICE) as UsbManager
    val availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager)

    if (availableDrivers.isNotEmpty()) {
      // Request access to the device of the first available driver.
      val driver = availableDrivers[0]
      val device = driver.device

      if (!manager.hasPermission(device)) {
        val pendingIntent = PendingIntent.getBroadcast(
          this,
          0,
          Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED),
          PendingIntent.FLAG_IMMUTABLE
        )
        manager.requestPermission(device, pendingIntent)
      }
    }
  }

  /**
   * Outcomes emitted on resultSubject by onActivityResult and onRequestPermissionsResult.
   */
  enum class PermissionResult {
    LOCATION_PERMISSION_GRANTED,
    LOCATION_PERMISSION_REJECTED,
    GPS_IS_ON,
  }

}
