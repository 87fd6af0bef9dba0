package render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The OpenGL ES surface of XYPlotView: a GLSurfaceView whose queued tasks run on its render
 * thread.
 */
public class PlotSurfaceView extends GLSurfaceView {

    public PlotSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A non-opaque surface is translucent, so the axes drawn by the parent show through it.
     */
    public final void setOpaque(boolean opaque) {
        getHolder().setFormat(opaque ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT);
    }

    /**
     * Runs the task on the render thread, before the next frame is drawn.
     */
    public final void queueTask(Runnable task) {
        queueEvent(task);
    }
}
