package com.mirerio.stagfuel.ui.view.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn inside a rounded frame. The frame is inset from the view's edges by the
 * inset fields (px); with dynamicSizeLayout the frame's corner radius and stroke follow the view's
 * height, so rows of any size look alike.
 */
public class LinearLayoutSVG extends LinearLayout {
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public boolean dynamicSizeLayout;
    public final RectF frame = new RectF();
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float cornerRadius;

    public LinearLayoutSVG(Context context) {
        this(context, null);
    }

    public LinearLayoutSVG(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.argb(128, 255, 255, 255));
        float density = getResources().getDisplayMetrics().density;
        framePaint.setStrokeWidth(density);
        cornerRadius = 6 * density;
    }

    /**
     * Places the frame inside the insets. Called by the framework on each size change and by
     * callers after they set the insets.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = framePaint.getStrokeWidth() / 2;
        frame.set(insetLeft + half, insetTop + half, w - insetRight - half, h - insetBottom - half);
        if (dynamicSizeLayout && h > 0) {
            cornerRadius = frame.height() / 6;
            framePaint.setStrokeWidth(Math.max(1f, frame.height() / 40));
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.width() > 0 && frame.height() > 0) {
            canvas.drawRoundRect(frame, cornerRadius, cornerRadius, framePaint);
        }
    }
}
