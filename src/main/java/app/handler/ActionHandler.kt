package app.handler

import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.graphics.RectF
import android.os.Build

import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.ui.view.DashboardView

import bluetooth.BluetoothSupport
import bluetooth.BondHelper
import debug.DebugLog
import dialogs.DialogResult
import driver.DriverStatistics
import events.AdapterEvent
import events.DriverEvent
import events.ModuleState
import app.events.ObdEvent
import freespace.FreeSpaceLayout
import indicator.LevelIndicator
import inputpopup.FloatFromText
import interpreter.AdapterInterpreter
import interpreter.ConnectionHandler
import link.LinkClient
import obd.ObdPidsController
import pairing.PairingDialog
import popup.DialogPopup
import settings.SettingKey
import settingsui.FuelSettingsController
import usb.BluetoothUsbClientProvider
import usb.ProviderState

import io.reactivex.Completable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/** action call wrapper */
class ActionHandler(val kind: Int, val target: Any?) : ObservableOnSubscribe<Any?>, Consumer<Any?>, PairingDialog.AddressListener, DialogPopup.DialogFactory, DashboardView.CheckEngineTouchListener {

	/**
	 * kind picks both the branch and the type of target. A mismatched target or value throws
	 * ClassCastException.
	 */
	override fun accept(o: Any?) {

		when(kind) {

			1 -> {
				val provider = target as BluetoothUsbClientProvider
				val state = o as ProviderState
				DebugLog.log("BluetoothUSbClientProvider", state.toString())
				provider.stateSubject.onNext(state)
			}
			2 -> {
				val interpreter = target as AdapterInterpreter
				val event = o as AdapterEvent
				// Ordinal 1 means connected and ordinal 2 disconnected; every other event is
				// ignored. ready is cleared before onDisconnected runs.
				when (event.ordinal) {
					1 -> interpreter.onConnected()
					2 -> {
						interpreter.ready = false
						interpreter.onDisconnected()
					}
				}
			}
			3 -> {
				val handler = target as ConnectionHandler
				val error = o as Throwable
				// A ClosedException shows no error message, but the session is closed in both
				// cases.
				val closed = error is LinkClient.ClosedException
				val manager = handler.connectionManager
				if (!closed) {
					manager.messenger.errors.show(R.string.error_connection_module)
				}
				manager.session().close()
			}
			4 -> {
				val indicator = target as LevelIndicator
				val state = o as ModuleState
				when (LevelIndicator.SwitchMaps.moduleStates[state.ordinal]) {
					1 -> indicator.levelIndicatorConfig = indicator.settings.read(SettingKey.NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU) as ByteBuffer
					else -> {}
				}
			}
			6 -> {
				val statistics = target as DriverStatistics
				if (o as DriverEvent === DriverEvent.DRIVER_SERIAL_NUMBER_CHANGED) {
					// The accumulated total restarts whenever the driver serial number changes.
					statistics.total = 0.0
				}
			}
			10 -> {
				val controller = target as FuelSettingsController
				val result = (o as DialogResult).result as FloatFromText
				val value = result.value
				// A null value means nothing was entered, so the stored cost is left unchanged.
				if (value != null) {
					val floatValue = value.toFloat()
					controller.preferences.edit().putFloat("fuel_cost", floatValue).apply()
				}
			}
			else -> {
				val controller = target as ObdPidsController
				val event = o as ObdEvent
				if (event === ObdEvent.OBD_PIDS_ANALYZED) {
					controller.refreshPids()
				}
			}
		}
	}

	@Throws(IOException::class)
	override fun subscribe(emitter: ObservableEmitter<Any?>) {

		val manager = target as PictureCache
		// The loaded count is reset and names are loaded only when the list is empty. One load
		// task per name is queued on the io scheduler under the manager lock, and completion and
		// errors of the merged task both go to CompletionCallback.
		manager.loadedCount.set(0)
		if (manager.svgPaths.isEmpty()) {
			manager.scanAssets()
		}
		val list = ArrayList<Completable>()
		synchronized(manager.lock) {
			for (name in manager.svgPaths) {
				val task = ProgressObserver(manager, emitter, list)
				val scheduler = Schedulers.io() ?: throw NullPointerException("scheduler is null")
				list.add(task.subscribeOn(scheduler))
			}
		}
		val merged: Completable = Completable.merge(list)
		val onComplete = CompletionCallback(emitter)
		val onError = CompletionCallback(emitter)
		merged.subscribe(onComplete, onError)
	}

	override fun onAddressSelected(address: String) {

		try {
			// The address is upper-cased because getRemoteDevice accepts only upper-case hex
			// addresses. Below API 19, createBond is called by reflection, and any failure is only
			// printed.
			val remoteDevice: BluetoothDevice = BluetoothSupport.adapter.getRemoteDevice(address.uppercase(Locale.getDefault()))
			if (Build.VERSION.SDK_INT < 19) {
				Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond").invoke(remoteDevice)
			} else {
				BondHelper.createBond(remoteDevice)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun computeMaxRectangles(emitter: ObservableEmitter<Any?>) {
		val root = this.target as FreeSpaceLayout.Region

		val bounds = root.bounds
		val dpi = 120
		// size is the width in px divided by 120 and truncated; 1080 px gives 9, so the grid is
		// 120 cells wide. The width must be at least 120 so that size is not zero.
		val size = (bounds.width() / dpi).toInt().toFloat()
		// The root and obstacle bounds are divided in place and are not scaled back here. Only the
		// results are multiplied back at the end.
		bounds.left /= size
		bounds.top /= size
		bounds.right /= size
		bounds.bottom /= size

		for(it in root.obstacles as ArrayList<FreeSpaceLayout.Region>) {

			val obstacleBounds = it.bounds
			obstacleBounds.left /= size
			obstacleBounds.top /= size
			obstacleBounds.right /= size
			obstacleBounds.bottom /= size
		}

		val objects: MutableList<FreeSpaceLayout.Region> = ArrayList()
		val xLimit = bounds.width().toInt()
		val yLimit = bounds.height().toInt()
		val hL: Array<IntArray> = Array(xLimit) { IntArray(yLimit) }

		// hL holds the number of free cells directly above each cell and hR the number directly
		// below, with -1 marking an occupied cell.
		for(i in 0 until xLimit) hL[i][0] = if (root.isOccupied(i, 0)) -1 else 0

		for(y in 1 until yLimit)
			for(x in 0 until  xLimit) hL[x][y] = if (root.isOccupied(x, y)) -1 else hL[x][y - 1] + 1

		val hR: Array<IntArray> = Array(xLimit) { IntArray(yLimit) }

		for(i in 0 until xLimit) hR[i][yLimit - 1] = if (root.isOccupied(i, yLimit - 1)) -1 else 0

		for(y in  yLimit - 2 downTo 0)
			for(x in 0 until  xLimit) hR[x][y] = if (root.isOccupied(x, y)) -1 else hR[x][y + 1] + 1

		for(x in xLimit - 1 downTo 0)
		{
			var heightXY = yLimit

			for(y in yLimit - 1 downTo 0)
			{
				heightXY++
					if (root.isOccupied(x, y)) continue
					// A rectangle starts only at a free cell whose left neighbour is occupied or
					// which lies on the left edge.
					val mask = if (x == 0) true else root.isOccupied(x - 1, y)
				if(!mask) continue

				var minHx = hL[x][y]; var minHy = hR[x][y]

				// extend to the right while the cells stay free
				var right = x + 1
				while (right < xLimit && !root.isOccupied(right, y)) {

					val nextHx = hL[right][y]
					val nextHy = hR[right][y]
					// When either height shrinks, the rectangle ending before this column is
					// emitted first, and then the heights are narrowed.
					if (nextHx < minHx || nextHy < minHy) {

						// heightXY is the distance to the last start cell processed in this
						// column. Rectangles whose downward extent reaches that cell are skipped.
						if (minHy < heightXY) {

							objects.add(FreeSpaceLayout.Region(RectF(x.toFloat(), (y - minHx).toFloat(), right.toFloat(), (y + minHy + 1).toFloat())))
						}
						if (nextHx < minHx) {

							minHx = nextHx
						}
						if (nextHy < minHy) {

							minHy = nextHy
						}
					}
					right++
				}

				if (minHy < heightXY)
				{
					objects.add(FreeSpaceLayout.Region(RectF(x.toFloat(), (y - minHx).toFloat(), right.toFloat(), (minHy + y + 1).toFloat())))
				}
				heightXY = 0
			}
		}

		for(it in objects ) {

			val obstacleBounds = it.bounds

			obstacleBounds.left *= size
			obstacleBounds.top *= size
			obstacleBounds.right *= size
			obstacleBounds.bottom *= size
		}
		// The list is sorted, emitted once as a whole, and then the emitter completes.
		Collections.sort(objects, FreeSpaceLayout.RegionComparator())
		emitter.onNext(objects)
		emitter.onComplete()
	}

	override fun createDialog(): Dialog? = target as AlertDialog?
}
