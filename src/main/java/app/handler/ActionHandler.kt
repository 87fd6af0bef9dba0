/*
 * Routes callbacks from many parts of the app through one class: the kind number given at
 * construction picks the behaviour, and target is cast to the type that behaviour needs. accept
 * forwards stream values to the matching target. subscribe turns a PictureCache into a source that
 * loads its pictures on the io scheduler. The other overrides start Bluetooth bonding, supply a
 * dialog and open the errors screen, and computeMaxRectangles splits a highlight's free area into
 * rectangles and emits them.
 */
package app.handler

import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.graphics.RectF
import android.os.Build

import com.mirerio.stagfuel.R
import com.mirerio.stagfuel.ui.view.DashboardView

import android.bluetooth.BluetoothAdapter
import app.log.DebugLog
import app.bluetooth.DeviceListAdapter
import app.decode.ConfigKey
import app.device.ConnectionState
import app.device.DeviceProvider
import app.device.link.LevelIndicatorController
import app.dialog.CustomDialogPresenter
import app.dialogs.ObdPidsDialog
import app.events.DeviceStateEvent
import app.events.InterpreterCommand
import app.events.ObdEvent
import app.events.SetterEvent
import app.obd.protocol.BaseInterpreter
import app.obd.protocol.ProcessingObserver
import app.prefs.SettingsModel
import com.mirerio.stagfuel.ui.controller.main.parameters.ParametersView
import errors.ConnectionException
import app.highlight.HighlightLayout
import gps.GpsTracker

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
class ActionHandler(val kind: Int, val target: Any?) : ObservableOnSubscribe<Any?>, Consumer<Any?>, DeviceListAdapter.AddressCallback, CustomDialogPresenter.DialogFactory<Dialog>, DashboardView.CheckEngineTouchListener {

	/**
	 * Both target and value are cast with as, so a kind paired with the wrong types throws
	 * ClassCastException; any kind without its own branch, 9 included, falls to the last one.
	 */
	override fun accept(value: Any?) {

		when(kind) {

			1 -> {
				val provider = target as DeviceProvider
				val state = value as ConnectionState
				DebugLog.log("BluetoothUSbClientProvider", state.toString())
				provider.stateSubject.onNext(state)
			}
			2 -> {
				val interpreter = target as BaseInterpreter<*>
				val event = value as InterpreterCommand
				// Ordinal 1 (GET_DEFAULTS) makes the interpreter request its entries and ordinal 2
				// (DESTROY) resets it; every other event is ignored. initialized is cleared before
				// reset runs.
				when (event.ordinal) {
					1 -> interpreter.requestEntries()
					2 -> {
						interpreter.initialized = false
						interpreter.reset()
					}
				}
			}
			3 -> {
				val handler = target as ProcessingObserver
				val error = value as Throwable
				// A ConnectionException shows no error message, but the observer's error path runs
				// in both cases.
				val closed = error is ConnectionException
				if (!closed) {
					handler.interpreter.eventSource.valueSubject.onNext(R.string.error_connection_module)
				}
				handler.onError(error)
			}
			4 -> {
				val indicator = target as LevelIndicatorController
				val state = value as SetterEvent
				when (state) {
					// Only EVENT_SETTERS_ANALYZED replaces frameBuffer, with the value held under
					// NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU, which must be a ByteBuffer or the
					// cast throws; other events change nothing.
					SetterEvent.EVENT_SETTERS_ANALYZED -> indicator.frameBuffer = indicator.setterInterpreter.getValue(ConfigKey.NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU) as ByteBuffer
					else -> {}
				}
			}
			6 -> {
				val statistics = target as GpsTracker
				// Identity comparison, so only that exact constant resets the tracked distance.
				if (value as DeviceStateEvent === DeviceStateEvent.DRIVER_SERIAL_NUMBER_CHANGED) {
					statistics.distance = 0.0
				}
			}
			10 -> {
				val controller = target as SettingsModel
				if (value != null) {
					// The value's string form is parsed, so a Float 5.49 and the text "5.49" both
					// store 5.49 under fuel_cost; non-numeric text throws NumberFormatException
					// and a null value writes nothing.
					val floatValue = value.toString().toFloat()
					controller.settingsPrefs.edit().putFloat("fuel_cost", floatValue).apply()
				}
			}
			else -> {
				val controller = target as ObdPidsDialog
				val event = value as ObdEvent
				if (event === ObdEvent.OBD_PIDS_ANALYZED) {
					controller.populateCheckBoxes()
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
		// merge runs all tasks at once, completing after every one completes or ending on the
		// first error.
		val merged: Completable = Completable.merge(list)
		val onComplete = CompletionCallback(emitter)
		val onError = CompletionCallback(emitter)
		merged.subscribe(onComplete, onError)
	}

	override fun onAddressSelected(address: String) {

		try {
			// getRemoteDevice accepts only upper-case hex addresses, so the selected address is
			// upper-cased first.
			val remoteDevice: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address.uppercase(Locale.getDefault()))
			// Below API 19 createBond is not public, so it is called by reflection.
			if (Build.VERSION.SDK_INT < 19) {
				Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond").invoke(remoteDevice)
			} else {
				remoteDevice.createBond()
			}
		} catch (e: Exception) {
			// Any failure, such as a missing adapter or an invalid address, is only printed and no
			// bond starts.
			e.printStackTrace()
		}
	}

	/**
	 * Shrinks the highlight to a grid, starts a scan at each free cell whose left side is blocked,
	 * and records rectangles as the free height narrows to the right. It then scales them back and
	 * emits the sorted list once before completing.
	 */
	fun computeMaxRectangles(emitter: ObservableEmitter<Any?>) {
		val root = this.target as HighlightLayout.Highlight

		val bounds = root.bounds
		val cellWidth = 120
		// size is the whole number of 120-wide cells; a 600-wide highlight gives size 5, so its
		// bounds become 120 wide and obstacles shrink by the same factor.
		val size = (bounds.width() / cellWidth).toInt().toFloat()
		bounds.left /= size
		bounds.top /= size
		bounds.right /= size
		bounds.bottom /= size

		for(obstacle in root.obstacles as ArrayList<HighlightLayout.Highlight>) {

			val obstacleBounds = obstacle.bounds
			obstacleBounds.left /= size
			obstacleBounds.top /= size
			obstacleBounds.right /= size
			obstacleBounds.bottom /= size
		}

		val rectangles: MutableList<HighlightLayout.Highlight> = ArrayList()
		val xLimit = bounds.width().toInt()
		val yLimit = bounds.height().toInt()
		val freeAbove: Array<IntArray> = Array(xLimit) { IntArray(yLimit) }

		// freeAbove holds the number of free cells directly above each cell and freeBelow the number
		// directly below, with -1 marking an occupied cell.
		for(i in 0 until xLimit) freeAbove[i][0] = if (root.isOccupied(i, 0)) -1 else 0

		for(y in 1 until yLimit)
			for(x in 0 until  xLimit) freeAbove[x][y] = if (root.isOccupied(x, y)) -1 else freeAbove[x][y - 1] + 1

		val freeBelow: Array<IntArray> = Array(xLimit) { IntArray(yLimit) }

		for(i in 0 until xLimit) freeBelow[i][yLimit - 1] = if (root.isOccupied(i, yLimit - 1)) -1 else 0

		for(y in  yLimit - 2 downTo 0)
			for(x in 0 until  xLimit) freeBelow[x][y] = if (root.isOccupied(x, y)) -1 else freeBelow[x][y + 1] + 1

		// heightXY counts rows since the last start in this column; it begins at yLimit, so the
		// first start in each column always passes the checks below.
		for(x in xLimit - 1 downTo 0)
		{
			var heightXY = yLimit

			for(y in yLimit - 1 downTo 0)
			{
				heightXY++
					if (root.isOccupied(x, y)) continue
					val leftBlocked = if (x == 0) true else root.isOccupied(x - 1, y)
				// So every rectangle begins against the left edge or an occupied cell.
				if(!leftBlocked) continue

				var minAbove = freeAbove[x][y]; var minBelow = freeBelow[x][y]

				// extend to the right while the cells stay free
				var right = x + 1
				while (right < xLimit && !root.isOccupied(right, y)) {

					val nextAbove = freeAbove[right][y]
					val nextBelow = freeBelow[right][y]
					// A narrower next column first records the rectangle built so far, then
					// narrows; minAbove 3 meeting nextAbove 1 records a rectangle reaching 3 rows
					// up and goes on with 1.
					if (nextAbove < minAbove || nextBelow < minBelow) {

						// Keeps only rectangles whose bottom, y + minBelow + 1, stays above the
						// last start row below; after a start at row 5, a start at row 4 (heightXY
						// 1) records only once minBelow has dropped to 0.
						if (minBelow < heightXY) {

							rectangles.add(HighlightLayout.Highlight(RectF(x.toFloat(), (y - minAbove).toFloat(), right.toFloat(), (y + minBelow + 1).toFloat())))
						}
						if (nextAbove < minAbove) {

							minAbove = nextAbove
						}
						if (nextBelow < minBelow) {

							minBelow = nextBelow
						}
					}
					right++
				}

				if (minBelow < heightXY)
				{
					rectangles.add(HighlightLayout.Highlight(RectF(x.toFloat(), (y - minAbove).toFloat(), right.toFloat(), (minBelow + y + 1).toFloat())))
				}
				heightXY = 0
			}
		}

		// Scaling by size returns grid units to view units: grid x 2 to 5 with size 5 becomes 10
		// to 25.
		for(rectangle in rectangles ) {

			val rectangleBounds = rectangle.bounds

			rectangleBounds.left *= size
			rectangleBounds.top *= size
			rectangleBounds.right *= size
			rectangleBounds.bottom *= size
		}
		Collections.sort(rectangles, HighlightLayout.HighlightComparator())
		emitter.onNext(rectangles)
		emitter.onComplete()
	}

	/**
	 * A null target gives null; any other target that is not an AlertDialog throws
	 * ClassCastException.
	 */
	override fun create(): Dialog? = target as AlertDialog?

	/**
	 * Kind 9: a touch on the check-engine light opens the errors of the parameters view.
	 */
	override fun onCheckEngineTouched(view: DashboardView) {
		ParametersView.openErrors(target as ParametersView)
	}
}
