/*
 * One Runnable class that uses kind to pick one of five jobs on its target: clearing a plot
 * renderer's series, looping a serial session over its request queue, looping a frame reader over
 * pending requests, clearing OBD PID update flags before emitting a data-received event, or waking
 * a plot view's renderer. The two loops run until their state's running flag is cleared or an
 * error ends them. On exit both loops null out their owner's references, so the owner needs new
 * references before it can run again.
 */
package app.tasks;

import com.mirerio.dte.plot.plots.XYPlotView;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.main.parameters.ParametersView;

import app.comm.FrameReadException;
import app.comm.RequestException;
import app.device.ConnectionState;
import app.device.DeviceConnection;
import app.device.FrameReader;
import app.device.Request;
import app.device.SerialSession;

import app.decode.ObdPid;
import app.events.ObdEvent;
import app.obd.ObdController;
import app.obd.ObdSession;

import io.reactivex.ObservableEmitter;

import java.nio.Buffer;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public final class PlotWorkerTask implements Runnable {

	public final int kind;
	public final Object target;

	public PlotWorkerTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		// Kinds 0 to 3 pick a fixed job, and any other value, negatives included, falls to the
		// renderer wake-up. The target must have the matching type, or the cast throws
		// ClassCastException.
		switch (kind) {
			case 0:
				clearRenderer((XYPlotView.PlotRenderer) target);
				break;

			case 1:
				serialSessionWorker((SerialSession) target);
				break;

			case 2:
				frameReaderWorker((FrameReader) target);
				break;

			case 3:
				sendEventsWorker((ObdController) target);
				break;

			default:
				wakeRendererWorker((ParametersView)target);
				break;
		}
	}

	private void serialSessionWorker(SerialSession session) {
		Request request = null;
		while (session.state.running.get()) {
			try {
				// block until a request arrives
				while (session.connection.requestQueue.isEmpty()) {
					// The loop polls every 5 ms instead of blocking in take(), so a cleared
					// running flag is noticed even while the queue stays empty.
					Thread.sleep(5);
					if (!session.state.running.get()) {
						session.connection = null;
						session.state = null;
						return;
					}
				}
				request = session.connection.requestQueue.take();
				// A request with no subscriber, or one already marked done, is taken off the queue
				// and dropped without dispatch.
				if (request.subscriber != null) {
					if (!request.done) session.dispatch(request, session.state, session.connection.port);
				}
			} catch (InterruptedException | RequestException | TimeoutException | NullPointerException ex) {
				// Any of these failures ends the loop. The error reaches the subscriber and the
				// state listener only when a request was taken and its subscriber is still live.
				if (request == null) break;
				if (request.subscriber == null || request.subscriber.isDisposed()) break;
				request.subscriber.onError(ex);
				session.state.listener.fail(ex);
				break;
			}
		}
		session.connection = null;
		session.state = null;
	}

	private void frameReaderWorker(FrameReader reader) {
		while (reader.state.running.get()) {
			try {
				// The loop polls every 1 ms for a request handed over in state.pending. It clears
				// pending before reading, so the same request is not read twice, and it clears the
				// buffer so bytes from an earlier response do not remain.
				if (reader.state.pending == null) {
					Thread.sleep(1);
					continue;
				}
				Request request = reader.state.pending;
				reader.state.pending = null;
				((Buffer) reader.buffer).clear();
				reader.readLoop(request);
			} catch (InterruptedException | FrameReadException ex) {
				// A read failure goes to the connect subscriber if it is still live, then the
				// whole connection is cleaned up. Both steps run while holding the connection's
				// lock.
				DeviceConnection connection = reader.state.listener.connection;
				synchronized (connection) {
					ObservableEmitter<ConnectionState> subscriber = connection.connectSubscriber;
					if (subscriber != null && !subscriber.isDisposed()) {
						connection.connectSubscriber.onError(ex);
					}
					connection.cleanup();
				}
				break;
			}
		}
		reader.state = null;
		reader.connection = null;
		reader.buffer = null;
	}

	/**
	 * Clears the updated flag on every PID entry before emitting OBD_DATA_RECEIVED.
	 */
	private void sendEventsWorker(ObdController obd) {
		for (Map.Entry<ObdPid, ObdSession.PidData> entry : obd.pidValues.entrySet()) {
			entry.getValue().updated = false;
		}
		obd.emitStatus(ObdEvent.OBD_DATA_RECEIVED);
	}

	/**
	 * Any exception here is swallowed, including a missing cached view or one of another type, so
	 * a failed wake-up does not propagate out of run().
	 */
	private void wakeRendererWorker(ParametersView view) {
		try {
			((XYPlotView)view.findCachedView(R.id.plotView)).wakeRenderer();
		} catch (Exception ignored) {}
	}

	private void clearRenderer(XYPlotView.PlotRenderer renderer) {
		renderer.series.clear();
	}
}
