/*
 * Runnable that hands one waveform and its series index to a plot view's renderer through
 * addSeries, so the addition runs on whatever thread executes the task.
 */
package app.tasks;

import com.mirerio.dte.plot.plots.XYPlotView;

import app.model.Metric;

import waveform.ScopeWaveform;

public final class PlotUpdateTask implements Runnable {

	public final int index;
	public final XYPlotView plotView;
	public final Metric point;

	public PlotUpdateTask(XYPlotView plotView, ScopeWaveform point, int index) {
		this.plotView = plotView;
		// The waveform is stored as the Metric it extends.
		this.point = point;
		this.index = index;
	}

	@Override
	public final void run() {
		plotView.renderer.addSeries(point, index);
	}
}
