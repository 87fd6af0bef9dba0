/*
 * Custom view for the parameters screen. render sets up the plot and makes a touch on the
 * dashboard's check-engine light reach openErrors through ActionHandler kind 9. Attaching to the
 * window subscribes the LED view to status updates, and detaching disposes that and its other
 * subscriptions. Every child lookup goes through a per-view cache.
 */
package com.mirerio.stagfuel.ui.controller.main.parameters

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

import com.mirerio.dte.plot.plots.XYPlotView
import com.mirerio.stagfuel.R
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.AutoTransitionChangeHandler
import com.mirerio.stagfuel.ui.view.DashboardView

import app.error.ErrorController
import app.handler.ActionHandler
import led.LedStateConsumer
import app.mvp.BaseView
import app.parameters.ParametersController
import io.reactivex.android.schedulers.AndroidSchedulers

class ParametersView(context: Context, attrs: AttributeSet?) : BaseView(context, attrs, 0)
{
	override fun render() {

		onFinishInflate()

		// set parameters

		setLayerType()

		// actions

		(findCachedView(R.id.dashboardView) as DashboardView).setCheckEngineOnTouchListener(ActionHandler(9, this))
	}

	/**
	 * Sets the plot's full range to Y 0 to 5 and X 0 to 100, with only X 0 to 10 visible. The
	 * renderer is marked dirty after range changes, and compareAndSet only flips that flag from
	 * false. Padding and text scale fall as density rises: at 160 dpi padding is 6720 / 160 = 42
	 * and text scale 30.0, at 480 dpi 14 and 10.0, with the padding from integer division.
	 */
	private fun setLayerType() {

		(findCachedView(R.id.plotView) as XYPlotView).minY = 0f
		(findCachedView(R.id.plotView) as XYPlotView).maxY = 5f
		(findCachedView(R.id.plotView) as XYPlotView).renderer.dirty.compareAndSet(false, true)
		(findCachedView(R.id.plotView) as XYPlotView).minX = 0.0f
		(findCachedView(R.id.plotView) as XYPlotView).maxX = 100f
		(findCachedView(R.id.plotView) as XYPlotView).renderer.dirty.compareAndSet(false, true)
		(findCachedView(R.id.plotView) as XYPlotView).visibleMinY = 0.0f
		(findCachedView(R.id.plotView) as XYPlotView).visibleMaxY = 5.0f
		(findCachedView(R.id.plotView) as XYPlotView).decimalLabelsY = false
		(findCachedView(R.id.plotView) as XYPlotView).visibleMinX = 0.0f
		(findCachedView(R.id.plotView) as XYPlotView).visibleMaxX = 10.0f
		(findCachedView(R.id.plotView) as XYPlotView).decimalLabelsX = false

		(findCachedView(R.id.plotView) as XYPlotView).setLabelColor(ContextCompat.getColor(context, R.color.ColorViewerTextLabel))
		(findCachedView(R.id.plotView) as XYPlotView).setLayerType(View.LAYER_TYPE_HARDWARE, null)

		// padding and text size scale with the screen density
		val densityDpi = Resources.getSystem().displayMetrics.densityDpi
		(findCachedView(R.id.plotView) as XYPlotView).setPaddingDp(6720 / densityDpi)
		(findCachedView(R.id.plotView) as XYPlotView).setTextScale(4800.0f / densityDpi)
		(findCachedView(R.id.plotView) as XYPlotView).setPlotColor(0)
	}

	private fun setErrorsListener() {

		// The presenter must be a ParametersPresenter; the errors screen goes on its main
		// controller's router.
		val controller = (presenter as ParametersController.ParametersPresenter).mainController
		val changeHandler = AutoTransitionChangeHandler()
		val router = controller.router
		// The errors screen, whose first tab is the gas errors
		val transaction = RouterTransaction.with(ErrorController())
		// One change handler serves push and pop, so leaving the errors screen plays the same
		// transition.
		transaction.pushChangeHandler(changeHandler)
		transaction.popChangeHandler(changeHandler)
		router.pushController(transaction)
	}

	override fun onAttachedToWindow() {

		super.onAttachedToWindow()

		(findCachedView(R.id.dashboardView) as DashboardView).getLEDView().let {

			// Each attach makes a new status subscription, delivered on the main thread and kept
			// in protocolAdapter so onDetachedFromWindow can dispose it.
			v -> v.protocolAdapter = v.pidRepository.statusSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(LedStateConsumer(v, 0))
		}
	}

	override fun onDetachedFromWindow() {

		(findCachedView(R.id.dashboardView) as DashboardView).getLEDView().let {

			v ->
			val stateDisposable = v.protocolAdapter
			if (stateDisposable != null) {

				stateDisposable.dispose()
			}
			val blinkSubscriber = v.subscription
			if (blinkSubscriber != null) {

				blinkSubscriber.dispose()
			}
			// The view is released on detach, so the LED view's stream subscriptions end here too.
			v.streams.dispose()
		}

		super.onDetachedFromWindow()
	}

	@JvmField
	val viewCache = LinkedHashMap<Int, View>()

	fun findCachedView(id: Int): View? {

		// Only found views are cached, so a missing id is searched again on every call and yields
		// null, which makes the non-null casts in this class throw; cached views are never
		// removed.
		var view = viewCache[id]

		if (view == null) {

			view = findViewById(id)

			if (view != null) {

				viewCache[id] = view
			}
		}

		return view
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec)

		// renderer

		(findCachedView(R.id.plotView) as XYPlotView).wakeRenderer()
	}

	companion object {

		/**
		 * Public entry for ActionHandler's check-engine listener, since setErrorsListener is
		 * private.
		 */
		@JvmStatic
		fun openErrors(view: ParametersView) {

			view.setErrorsListener()
		}
	}
}
