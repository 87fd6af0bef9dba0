package app.tasks;

import com.mirerio.dte.plot.plots.XYPlotView;

import app.series.PlotSeries;

import waveform.ScopeWaveform;

public final class PlotUpdateTask implements Runnable {

	public final int index;
	public final XYPlotView plotView;
	public final PlotSeries point;

	public PlotUpdateTask(XYPlotView plotView, ScopeWaveform point, int index) {
		this.plotView = plotView;
		// The waveform is stored as a PlotSeries, so ScopeWaveform must be one.
		this.point = point;
		this.index = index;
	}

	@Override
	public final void run() {
		// Adds the series to the view's renderer at the given index.
		plotView.renderer.addSeries(point, index);
	}
}
