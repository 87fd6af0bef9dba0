/*
 * Shows a row of on/off segments as one bitmap. Each segment has an on Picture and an off Picture,
 * drawn side by side across a bitmap kept at aspectRatio inside the padding. A size change stores
 * the padding, sizes the bitmap with measureBitmap and starts loadSegments. setSegmentState and
 * setActive change the states and start it again. onDraw rebuilds the bitmap with buildBitmap
 * whenever dirty is set, and otherwise redraws the cached bitmap through matrix. Nothing is drawn
 * until segmentsOn holds at least one picture.
 */
package com.mirerio.stagfuel.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.decode.PackedValueDecoder;

import app.ui3.StatusBarInvalidator;
import viewactions.StatusBarRenderTask;

public class StatusBarView extends View {
    public static final int DEFAULT_STATE = 0;
    public Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public float aspectRatio;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    /**
     * Parallel arrays indexed by segment: the on picture, the off picture and the current state.
     * buildBitmap expects all three to have at least segmentsOn.length entries.
     */
    public Picture[] segmentsOn;
    public Picture[] segmentsOff;
    public boolean[] segments;
    /**
     * When true, the next onDraw rebuilds the bitmap and then clears this flag.
     */
    public boolean dirty = false;
    /**
     * Translation for the cached bitmap, computed in buildBitmap.
     */
    public Matrix matrix = new Matrix();
    public Paint paint = new Paint();

    public StatusBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Runs the render task on Schedulers.io() and delivers the result on
     * AndroidSchedulers.mainThread(). Called after every size or segment change.
     */
    public final void loadSegments(int width, int height) {
        StatusBarRenderTask task = new StatusBarRenderTask(width, height, this);
        Observable single = Observable.fromCallable(task).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        PackedValueDecoder decoder = new PackedValueDecoder(13);
        StatusBarInvalidator invalidator = new StatusBarInvalidator(this);
        StatusBarInvalidator invalidator2 = new StatusBarInvalidator(this);
        single.subscribe(decoder, invalidator, invalidator2);
    }

    /**
     * Sets every listed index to state. Does nothing before segments are loaded or when every listed
     * index already equals state. More indices than segments throws IllegalStateException.
     */
    public final void setSegmentState(boolean state, int... indices) {
        boolean[] loaded = this.segments;
        if (loaded == null || loaded.length == 0) {
            return;
        }
        if (loaded.length < indices.length) {
            throw new IllegalStateException();
        }
        // A first pass looks for any real change, so a call that changes nothing does not start a
        // new render.
        boolean changed = false;
        for (int index : indices) {
            // Indices past the end are skipped here and in the writing loop, rather than throwing.
            if (index <= this.segments.length - 1 && this.segments[index] != state) {
                changed = true;
                break;
            }
        }
        if (!changed) {
            return;
        }
        for (int index : indices) {
            boolean[] states = this.segments;
            if (index <= states.length - 1) {
                states[index] = state;
            }
        }
        // Re-renders at the view's current size.
        loadSegments(getWidth(), getHeight());
    }

    /**
     * Fits a box of aspectRatio inside the padded area by the same rule as
     * DashboardView.onSizeChanged. For example, ratio 4 in a 500x100 area first gives a height of
     * 125, which does not fit, so the result is 400x100.
     */
    public final void measureBitmap(int viewWidth, int viewHeight) {
        Rect rect = new Rect(this.paddingLeft, this.paddingTop, viewWidth - this.paddingRight, viewHeight - this.paddingBottom);
        float rectRatio = (float) rect.width() / rect.height();
        float ratio = this.aspectRatio;
        if (rectRatio > ratio) {
            this.bitmapWidth = rect.width();
            this.bitmapHeight = (int) (rect.width() / this.aspectRatio);
            if (this.bitmapHeight > rect.height()) {
                this.bitmapHeight = rect.height();
                this.bitmapWidth = (int) (rect.height() * this.aspectRatio);
            }
        } else if (rectRatio < ratio) {
            this.bitmapHeight = rect.height();
            this.bitmapWidth = (int) (rect.height() * this.aspectRatio);
            if (this.bitmapWidth > rect.width()) {
                this.bitmapWidth = rect.width();
                this.bitmapHeight = (int) (rect.width() / this.aspectRatio);
            }
        } else {
            this.bitmapHeight = rect.height();
            this.bitmapWidth = rect.width();
        }
    }

    public final void buildBitmap(int viewWidth, int viewHeight) {
        // The previous bitmap is recycled before a new one is allocated, so it must not be drawn
        // again after this point.
        Bitmap oldBitmap = this.bitmap;
        if (oldBitmap != null) {
            oldBitmap.recycle();
            this.bitmap = null;
        }
        if ((this.bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888)) != null) {
            Canvas canvas = new Canvas(this.bitmap);
            for (int index = 0; index < this.segmentsOn.length; index++) {
                // Slot width uses integer division. For example, 100 px and 3 segments give 33 px
                // slots drawn at 0-33, 33-67 and 66-100.
                int width = this.bitmapWidth / this.segmentsOn.length;
                // every segment after the first reaches one pixel further to avoid gaps
                boolean widened = index > 0;
                canvas.drawPicture(this.segments[index] ? this.segmentsOn[index] : this.segmentsOff[index], new Rect(width * index, 0, (width * (index + 1)) + (widened ? 1 : 0), this.bitmapHeight));
            }
            // The bitmap is centred, shifted by half the padding difference, then clamped to fit
            // inside 0..viewWidth and 0..viewHeight.
            float left = (viewWidth / 2) - (this.bitmap.getWidth() / 2);
            float top = (viewHeight / 2) - (this.bitmap.getHeight() / 2);
            // Padding differences are halved with integer division. For example, a 500-wide view,
            // a 400-wide bitmap and padding 20 left and 0 right give left 50 and x 60.
            float x = left + (this.paddingLeft - this.paddingRight) / 2;
            float y = top + (this.paddingTop - this.paddingBottom) / 2;
            if (x < 0.0f) {
                x = 0.0f;
            }
            if (this.bitmap.getWidth() + x > viewWidth) {
                x = viewWidth - this.bitmap.getWidth();
            }
            if (y < 0.0f) {
                y = 0.0f;
            }
            float clampedY = this.bitmap.getHeight() + y > viewHeight ? viewHeight - this.bitmap.getHeight() : y;
            this.matrix.setTranslate(x, clampedY);
        }
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        if (this.segmentsOn != null && this.segmentsOn.length > 0) {
            canvas.save();
            // The rebuild uses the canvas size, and the bitmap stays null until a dirty rebuild
            // has run.
            if (this.dirty) {
                buildBitmap(canvas.getWidth(), canvas.getHeight());
                this.dirty = false;
            }
            Bitmap bitmap = this.bitmap;
            if (bitmap == null) {
                canvas.restore();
                return;
            }
            canvas.drawBitmap(bitmap, this.matrix, this.paint);
            canvas.restore();
        }
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Same aspect-ratio fit as DashboardView.onMeasure, applied only in AT_MOST
        // (Integer.MIN_VALUE) or UNSPECIFIED (0) mode.
        if (widthMode == Integer.MIN_VALUE || widthMode == 0 || heightMode == Integer.MIN_VALUE || heightMode == 0) {
            float width = widthSize;
            float height = heightSize;
            float sizeRatio = width / height;
            float ratio = this.aspectRatio;
            if (sizeRatio > ratio) {
                int fitHeight = (int) (width / ratio);
                if (fitHeight > heightSize) {
                    widthSize = (int) (height * ratio);
                } else {
                    heightSize = fitHeight;
                }
            } else if (sizeRatio < ratio) {
                int fitWidth = (int) (height * ratio);
                if (fitWidth > widthSize) {
                    heightSize = (int) (width / ratio);
                } else {
                    widthSize = fitWidth;
                }
            }
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding is cached in fields that measureBitmap and buildBitmap read, so it must be
        // refreshed before measuring.
        this.paddingLeft = getPaddingLeft();
        this.paddingRight = getPaddingRight();
        this.paddingTop = getPaddingTop();
        this.paddingBottom = getPaddingBottom();
        measureBitmap(w, h);
        loadSegments(w, h);
    }

    /**
     * Keeps the given array itself rather than a copy, and re-renders even if nothing changed. It
     * is ignored before segments are loaded, and a length mismatch throws IllegalStateException.
     */
    public void setActive(boolean[] active) {
        boolean[] current = this.segments;
        if (current == null || current.length == 0) {
            return;
        }
        if (current.length != active.length) {
            throw new IllegalStateException();
        }
        this.segments = active;
        loadSegments(getWidth(), getHeight());
    }
}
