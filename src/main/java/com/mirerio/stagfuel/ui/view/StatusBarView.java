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

/**
 * A row of equal-width segment pictures, each on or off, drawn into one bitmap and centred within
 * the padding.
 */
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
     * segments, segmentsOn and segmentsOff are read by the same index. buildBitmap needs segments
     * and segmentsOff to be at least as long as segmentsOn.
     */
    public Picture[] segmentsOn;
    public Picture[] segmentsOff;
    public boolean[] segments;
    /**
     * onDraw rebuilds the bitmap only while this is true and clears it after the rebuild.
     */
    public boolean dirty = false;
    public Matrix matrix = new Matrix();
    public Paint paint = new Paint();

    public StatusBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Runs the render task on Schedulers.io() and delivers the result on
     * AndroidSchedulers.mainThread(). Called after every size or segment change.
     */
    public final void loadSegments(int i, int i4) {
        StatusBarRenderTask task = new StatusBarRenderTask(i, i4, this);
        Observable single = Observable.fromCallable(task).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        PackedValueDecoder decoder = new PackedValueDecoder(13);
        StatusBarInvalidator invalidator = new StatusBarInvalidator(this);
        StatusBarInvalidator invalidator2 = new StatusBarInvalidator(this);
        single.subscribe(decoder, invalidator, invalidator2);
    }

    /**
     * Sets every listed index to z. Does nothing before segments are loaded or when every listed
     * index already equals z. More indices than segments throws IllegalStateException.
     */
    public final void setSegmentState(boolean z, int... iArr) {
        boolean[] zArr = this.segments;
        if (zArr == null || zArr.length == 0) {
            return;
        }
        if (zArr.length < iArr.length) {
            throw new IllegalStateException();
        }
        boolean changed = false;
        for (int i4 : iArr) {
            if (i4 <= this.segments.length - 1 && this.segments[i4] != z) {
                changed = true;
                break;
            }
        }
        if (!changed) {
            return;
        }
        for (int i5 : iArr) {
            boolean[] zArr2 = this.segments;
            // Indices past the end are skipped here.
            if (i5 <= zArr2.length - 1) {
                zArr2[i5] = z;
            }
        }
        loadSegments(getWidth(), getHeight());
    }

    /**
     * The same aspect fit as DashboardView. Example: padded 900x300, ratio 4.0 gives 900x225.
     */
    public final void measureBitmap(int i, int i4) {
        Rect rect = new Rect(this.paddingLeft, this.paddingTop, i - this.paddingRight, i4 - this.paddingBottom);
        float width = (float) rect.width() / rect.height();
        float ratio = this.aspectRatio;
        if (width > ratio) {
            this.bitmapWidth = rect.width();
            this.bitmapHeight = (int) (rect.width() / this.aspectRatio);
            if (this.bitmapHeight > rect.height()) {
                this.bitmapHeight = rect.height();
                this.bitmapWidth = (int) (rect.height() * this.aspectRatio);
            }
        } else if (width < ratio) {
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

    /**
     * Segment width uses integer division. Example: 1000 px and 3 segments give 0-333, 333-667 and
     * 666-1000, so the leftover pixel is covered by the +1.
     */
    public final void buildBitmap(int i, int i4) {
        Bitmap oldBitmap = this.bitmap;
        if (oldBitmap != null) {
            // The old bitmap is recycled before the new one replaces it, so it must not be drawn
            // again.
            oldBitmap.recycle();
            this.bitmap = null;
        }
        // createBitmap rejects a width or height of 0, so measureBitmap must have produced a
        // positive size.
        if ((this.bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888)) != null) {
            Canvas canvas2 = new Canvas(this.bitmap);
            for (int i5 = 0; i5 < this.segmentsOn.length; i5++) {
                int width = this.bitmapWidth / this.segmentsOn.length;
                // every segment after the first reaches one pixel further to avoid gaps
                boolean z = i5 > 0;
                canvas2.drawPicture(this.segments[i5] ? this.segmentsOn[i5] : this.segmentsOff[i5], new Rect(width * i5, 0, (width * (i5 + 1)) + (z ? 1 : 0), this.bitmapHeight));
            }
            // The bitmap is centred, shifted by half the padding difference, then clamped to fit
            // inside 0..i and 0..i4.
            float width2 = (i / 2) - (this.bitmap.getWidth() / 2);
            float height = (i4 / 2) - (this.bitmap.getHeight() / 2);
            float f = width2 + (this.paddingLeft - this.paddingRight) / 2;
            float f2 = height + (this.paddingTop - this.paddingBottom) / 2;
            if (f < 0.0f) {
                f = 0.0f;
            }
            if (this.bitmap.getWidth() + f > i) {
                f = i - this.bitmap.getWidth();
            }
            if (f2 < 0.0f) {
                f2 = 0.0f;
            }
            float height2 = this.bitmap.getHeight() + f2 > i4 ? i4 - this.bitmap.getHeight() : f2;
            this.matrix.setTranslate(f, height2);
        }
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until segment pictures are loaded.
        if (this.segmentsOn != null && this.segmentsOn.length > 0) {
            canvas.save();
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
    public final void onMeasure(int i, int i4) {
        super.onMeasure(i, i4);
        int size = View.MeasureSpec.getSize(i);
        int mode = View.MeasureSpec.getMode(i);
        int size2 = View.MeasureSpec.getSize(i4);
        int mode2 = View.MeasureSpec.getMode(i4);
        if (mode == Integer.MIN_VALUE || mode == 0 || mode2 == Integer.MIN_VALUE || mode2 == 0) {
            float width = size;
            float height = size2;
            float f = width / height;
            float ratio = this.aspectRatio;
            if (f > ratio) {
                int i5 = (int) (width / ratio);
                if (i5 > size2) {
                    size = (int) (height * ratio);
                } else {
                    size2 = i5;
                }
            } else if (f < ratio) {
                int i6 = (int) (height * ratio);
                if (i6 > size) {
                    size2 = (int) (width / ratio);
                } else {
                    size = i6;
                }
            }
            setMeasuredDimension(size, size2);
        }
    }

    @Override // android.view.View
    public final void onSizeChanged(int i, int i4, int i5, int i6) {
        super.onSizeChanged(i, i4, i5, i6);
        this.paddingLeft = getPaddingLeft();
        this.paddingRight = getPaddingRight();
        this.paddingTop = getPaddingTop();
        this.paddingBottom = getPaddingBottom();
        measureBitmap(i, i4);
        loadSegments(i, i4);
    }

    /**
     * Keeps a reference to the caller's array rather than a copy. It is ignored before segments
     * load, and a different length throws IllegalStateException.
     */
    public void setActive(boolean[] zArr) {
        boolean[] zArr2 = this.segments;
        if (zArr2 == null || zArr2.length == 0) {
            return;
        }
        if (zArr2.length != zArr.length) {
            throw new IllegalStateException();
        }
        this.segments = zArr;
        loadSegments(getWidth(), getHeight());
    }
}
