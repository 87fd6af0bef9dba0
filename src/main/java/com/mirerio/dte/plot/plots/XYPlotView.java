/*
 * Draws XY line plots by stacking a GL surface child that renders each registered series as a GL
 * line strip with axes, ticks and labels that this FrameLayout paints on its own canvas. Series
 * are registered through PlotRenderer.addSeries and keyed by the hash of their name. Calls made
 * before the GL surface exists are queued and replayed in onSurfaceCreated. The UI and GL threads
 * coordinate through the dirty flag and needsLayout, so the next onDrawFrame rebuilds the
 * projection from minX..maxX and minY..maxY. Callers set the range fields directly, then call
 * wakeRenderer or requestDraw.
 */
package com.mirerio.dte.plot.plots;

import app.model.Metric;
import app.tasks.PlotWorkerTask;
import render.ColorShaderProgram;
import render.EglConfigChooser;
import render.PlotSurfaceView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_LINE_STRIP;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glDisableVertexAttribArray;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glLineWidth;
import static android.opengl.GLES20.glUniform4fv;
import static android.opengl.GLES20.glUniformMatrix4fv;
import static android.opengl.GLES20.glUseProgram;
import static android.opengl.GLES20.glVertexAttribPointer;
import static android.opengl.GLES20.glViewport;
import static android.opengl.Matrix.multiplyMM;
import static android.opengl.Matrix.scaleM;
import static android.opengl.Matrix.setIdentityM;

/**
 * A view that draws XY line plots with OpenGL and its axes on a canvas.
 */
public class XYPlotView extends FrameLayout {

    public final PlotRenderer renderer;
    public final PlotSurfaceView glView;

    public static final int INIT_FLAG = 0;

    // data range used for the projection:
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;

    // value range covered by the drawn axes:
    public float visibleMinX;
    public float visibleMaxX;
    public float visibleMinY;
    public float visibleMaxY;

    public int paddingDp = 14;
    /**
     * Derived from paddingDp only in the constructor and setPaddingDp, so assigning paddingDp
     * directly leaves this stale.
     */
    public int paddingPx;
    /**
     * Pixel position of the axes' corner, set in onDraw only while needsLayout is true; e.g.
     * height 400 and paddingPx 28 give originY 372.
     */
    public float originX;
    public float originY;
    /**
     * Label size in sp, converted to pixels on every onDraw.
     */
    public float textScale = 10;
    public final Paint labelPaint = new Paint();
    public int plotColor = Color.WHITE;

    /**
     * Set by the renderer on size changes and new series, and cleared by the next onDraw after it
     * recomputes the origin.
     */
    public boolean needsLayout = true;

    // axis formatting/ plot options:
    public boolean decimalLabelsX = false;
    public boolean decimalLabelsY = false;

    /**
     * Only left and bottom padding are applied, leaving room for the y labels and the x labels;
     * e.g. 14dp at density 2.0 gives 28px, truncated by the int cast.
     */
    public XYPlotView(Context context, AttributeSet attrs) {

        super(context, attrs);

        glView = new PlotSurfaceView(context, attrs);
        renderer = new PlotRenderer(this);

        Resources resources = getResources();
        paddingPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paddingDp, resources.getDisplayMetrics());

        setPadding(paddingPx, 0, 0, paddingPx);

        addView(glView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // GLSurfaceView requires the config chooser and client version to be set before
        // setRenderer below, and throws if they come later.
        glView.setEGLConfigChooser(new EglConfigChooser());

        // In a layout preview the GL version and paint setup are skipped, but the renderer is
        // still attached.
        if (!isInEditMode()) {
            // let onDraw() draw the axes:
            setWillNotDraw(false);

            // init opengl stuff:
            glView.setEGLContextClientVersion((2));
            glView.setOpaque(false);

            labelPaint.setAntiAlias(true);
            labelPaint.setStrokeWidth(1.5f);
        }
        // Tell the surface view we want to create an OpenGL ES 2.0-compatible
        // context, and set an OpenGL ES 2.0-compatible renderer.
        glView.setRenderer(renderer);

        // render only on request:
        glView.setRenderMode(0);
    }

    // Flag a render request and wake the render thread:
    public final void wakeRenderer() {
        // Works with the on-request render mode, so each call schedules onDrawFrame on the GL
        // thread.
        glView.requestRender();
    }

    public int getCount() {
        // Counts only series already created on the surface, not those still waiting in
        // pendingSeries.
        return renderer.series.size();
    }

    // encapsulates opengl rendering functions:
    public static final class PlotRenderer implements GLSurfaceView.Renderer {
        /**
         * Keyed by the metric name's hashCode, so a metric whose name hashes to an existing key
         * replaces that entry.
         */
        public final SparseArray< Pair<ColorShaderProgram, Metric> > series = new SparseArray<>();
        /**
         * Written from both the UI thread (onDraw) and the GL thread, hence the atomic.
         */
        public final AtomicBoolean dirty = new AtomicBoolean(false);
        public final float[] projectionMatrix = new float[16];
        public final float[] modelMatrix = new float[16];
        public final float[] mvpMatrix = new float[16];

        /**
         * Holds (color, metric) pairs added before surfaceReady, drained in insertion order.
         */
        public final LinkedList< Pair<Integer, Metric> > pendingSeries = new LinkedList<>();
        public boolean surfaceReady;
        public int viewWidth;
        public int viewHeight;

        // use WeakReference so that the renderer doesn't prevent XYPlotView from being GC'ed:
        public final WeakReference<XYPlotView> view;

        public PlotRenderer(XYPlotView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public final void onDrawFrame(GL10 gl) {

            final XYPlotView plotView = view.get();

            if (dirty.get()) {

                try {
                    // Maps 0..(maxX-minX) and 0..(maxY-minY) onto clip space; vertices are not
                    // shifted by minX or minY, so with minX 2 and maxX 12, x = 5 lands halfway.
                    // Equal bounds make orthoM throw, and the previous projection is kept.
                    Matrix.orthoM(projectionMatrix, 0, 0, plotView.maxX - plotView.minX, 0, plotView.maxY - plotView.minY, 0, 100);
                } catch (IllegalArgumentException ignored) {
                }
                // Cleared even when orthoM threw, so a bad range isn't retried until something
                // sets dirty again.
                dirty.set(false);
            }

            // clear color and depth buffers:
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

            // The model matrix stays identity with scale 1, so mvpMatrix equals the projection; it
            // is still rebuilt every frame.
            setIdentityM(modelMatrix, 0);
            scaleM(modelMatrix, 0, 1.f, 1.f, 1.f);
            multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

            for (int i = 0; i < series.size(); i++) {

                Pair<ColorShaderProgram, Metric> entry = series.valueAt(i);

                // Series with no values are skipped entirely, with no GL calls.
                if (entry.second.getSize() > 0) {

                    // Read as consecutive x, y, z triples: 9 floats give 3 vertices, and a
                    // trailing partial triple is dropped by the integer division below.
                    float[] values = entry.second.getValues();

                    ColorShaderProgram shader = entry.first;

                    // upload the values as x/y/z vertices:
                    shader.vertexBuffer = ByteBuffer.allocateDirect(values.length * 4)
                            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(values);
                    ((Buffer) shader.vertexBuffer).position(0);
                    // Vertex count passed to glDrawArrays; the buffer is rebuilt each frame so the
                    // latest metric values are drawn.
                    shader.state = values.length / 3;

                    glUseProgram(shader.program);

                    // Pass in the position information
                    int vPosition = glGetAttribLocation(shader.program, "vPosition");
                    glEnableVertexAttribArray(vPosition);

                    // Pass in the color information
                    int vColor = glGetUniformLocation(shader.program, "vColor");
                    glUniform4fv(vColor, 1, shader.color, 0);

                    int uMVPMatrix = glGetUniformLocation(shader.program, "uMVPMatrix");
                    glUniformMatrix4fv(uMVPMatrix, 1, false, mvpMatrix, 0);

                    // Stride 12 is three 4-byte floats per vertex, matching the triples uploaded
                    // above.
                    if (shader.vertexBuffer != null) {
                        // Pass in the position information
                        glVertexAttribPointer(vPosition, 3, GL_FLOAT, false, 12, shader.vertexBuffer);

                        // draw the vertices as lines
                        glLineWidth(shader.opacity);
                        // Line width comes from the opacity field, which addSeries sets to 2.5.
                        glDrawArrays(GL_LINE_STRIP, 0, shader.state);
                    }

                    // Disabled again so this attribute state doesn't carry into the next series'
                    // program.
                    glDisableVertexAttribArray(vPosition);
                }
            }
        }

        @Override
        public final void onSurfaceChanged(GL10 gl, int width, int height) {

            // (re-)calculate the viewport if we have a width/height change:
            if (width != viewWidth || height != viewHeight) {
                // The viewport is 0.8% larger than the surface and anchored at the bottom-left, so
                // it extends past the right and top edges; width 1000 gives 1008.
                final float scale = 1.008f;
                glViewport(0, 0, (int) (width * scale), (int) (height * scale));

                // This pixel projection lasts only until the next frame, where dirty makes
                // onDrawFrame replace it with the data-range one.
                Matrix.orthoM(projectionMatrix, 0, 0, width, 0, height, 0, 100);

                viewHeight = height;
                viewWidth = width;
                dirty.set(true);

                // Makes the next onDraw recompute the origin for the new size.
                view.get().needsLayout = true;
                view.get().wakeRenderer();
                view.get().wakeRenderer();
            }
        }

        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {

            // The clear color is read only here, so setPlotColor takes effect only when the
            // surface is recreated.
            final int color = this.view.get().plotColor;

            GLES20.glClearColor(
                Color.red(color) / 255.0f,
                Color.green(color) / 255.0f,
                Color.blue(color) / 255.0f,
                Color.alpha(color) / 255.0f);

            // Set before draining so each replayed addSeries takes the immediate path instead of
            // re-queueing the item.
            surfaceReady = true;
            while (!pendingSeries.isEmpty()) {
                Pair<Integer, Metric> item = pendingSeries.removeFirst();
                // Queued pairs store (color, metric), so the order is swapped back here.
                addSeries(item.second, item.first);
            }
        }

        // series added before the surface exists are queued until onSurfaceCreated:
        public final void addSeries(Metric Metric, int color) {
            // Null metrics are dropped in both paths.
            if (Metric == null) return;

            if (surfaceReady) {
                ColorShaderProgram program = new ColorShaderProgram(color);
                program.opacity = 5f / 2f;
                // Two metrics with the same name share a key, so the later one wins.
                final int hash = Metric.name.hashCode();
                series.put(hash, Pair.create(program, Metric));

                // force a recalc of the model and viewport:
                dirty.set(true);
                view.get().needsLayout = true;

                view.get().wakeRenderer();
                view.get().wakeRenderer();

            } else {
                // the surface hasn't been created yet, so queue it for later:
                pendingSeries.add(Pair.create(color, Metric));
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Measure & draw axes:
        int width = getWidth();
        int height = getHeight();

        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();

        // e.g. textScale 10 at a scaled density of 2 gives 20px text.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textScale, metrics));

        if (needsLayout) {
            // set origin position:
            originY = height-paddingPx;
            originX = paddingPx;

            // signal renderer to re-calculate the model and viewport:
            renderer.dirty.compareAndSet(false, true);
            needsLayout = false;
        }

        float xmax = width;
        float ymax = height;

        // draw x axis:
        canvas.drawLine(originX, originY, xmax, originY, labelPaint);

        // draw y axis:
        canvas.drawLine(originX, 0, originX, originY + (ymax - originY) * .25f, labelPaint);

        // Pixels per value unit; width 1028, originX 28 and visible range 0..10 give 100.
        float xscale = (xmax - originX) / (visibleMaxX - visibleMinX);
        float yscale = originY/ (visibleMaxY - visibleMinY);

        // Places the x labels' baseline 5px above the bottom edge.
        int labeloffsety = -5;
        // baseline of the x axis labels:
        float labelY = height + labeloffsety;
        labelPaint.setTextAlign(Paint.Align.LEFT);

        // draw 0 label:
        float val = 0;
        String labelText;
        // if one of them does need decimal labels, set the other
        // to 1 decimal too:
        if (!(decimalLabelsX || decimalLabelsY)) {
            labelText = String.format(Locale.getDefault(), "%d", (int) val);
        } else {
            labelText = String.format(Locale.getDefault(), "%.1f", val);
        }
        // Drawn left-aligned at x = 5 as the shared zero label for both axes.
        canvas.drawText(labelText, 5, labelY, labelPaint);

        // draw x axis labels:
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        // draw axis ticks and labels:
        val = visibleMinX;
        int stepX = 0;
        // One tick per whole unit from visibleMinX; the k-th tick sits at originX + k*xscale with
        // value visibleMinX + k, so range 0..3 gives ticks for 0, 1, 2 and 3.
        while (val <= visibleMaxX) {
            // zero is labelled separately at the origin:
            if (((int) val) != 0) {
                if (decimalLabelsX) {
                    labelText = String.format(Locale.getDefault(), "%.1f", val);
                } else {
                    labelText = String.format(Locale.getDefault(), "%d", (int) val);
                }
                canvas.drawText(labelText, stepX * xscale + originX, labelY, labelPaint);
            }
            // draw tick mark:
            canvas.drawLine(stepX * xscale + originX, originY, originX + stepX * xscale, originY + (ymax - originY) * .25f, labelPaint);
            stepX++;
            val += 1f;
        }

        // draw y axis labels:
        labelPaint.setTextAlign(Paint.Align.LEFT);
        int stepY = 0;
        val = visibleMaxY;
        // Walks down from visibleMaxY at y = 0; with originY 372 and range 0..4, yscale is 93,
        // putting 3 at 93 and 0 at 372, the origin.
        while (val >= visibleMinY) {
            if (((int) val) != 0) {
                if (decimalLabelsY) {
                    labelText = String.format(Locale.getDefault(), "%.1f", val);
                } else {
                    labelText = String.format(Locale.getDefault(), "%d", (int) val);
                }
                // The baseline is shifted down by textSize/1.25 so the top label isn't clipped
                // above the view.
                canvas.drawText(labelText, 5, labelPaint.getTextSize() / 1.25f + stepY * yscale, labelPaint);
            }
            // draw tick mark:
            canvas.drawLine(originX*.75f, stepY * yscale, originX, stepY * yscale, labelPaint);
            stepY++;
            val -= 1f;
        }
    }

    /**
     * Updates paddingPx and the padding but not needsLayout, so the origin keeps the old padding
     * until something else flags a layout.
     */
    public void setPaddingDp(int paddingDp) {
        this.paddingDp = paddingDp;

        Resources resources = getResources();
        paddingPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this.paddingDp, resources.getDisplayMetrics());

        setPadding(paddingPx, 0, 0, paddingPx);
    }

    public final synchronized void requestDraw() {
        // Runs a PlotWorkerTask on the GL thread; the 0 matches INIT_FLAG's value.
        glView.queueEvent(new PlotWorkerTask(0, renderer));
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public int getPaddingDp() { return paddingDp; }

    public float getTextScale() { return textScale; }

    /**
     * This paint draws the axes, ticks and all labels.
     */
    public void setLabelColor(int color) { labelPaint.setColor(color); }

    public void setPlotColor(int color) { plotColor = color; }

    /**
     * Applied at the next onDraw; nothing here invalidates the view.
     */
    public void setTextScale(float scale) { this.textScale = scale; }
}
