/*
 * Paints a filled circle whose colour comes from the integer state: green for STATE_CONNECTED,
 * amber for 1 through 8 and red for anything else. setState redraws only when the value changes.
 * onDraw picks the colour at draw time and centres the largest circle that fits inside the
 * padding.
 */
package com.mirerio.stagfuel.ui.view.led;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round lamp showing the OBD link state (PID_STATUS_POLACZENIA_OBD): 9 connected (green), 1 to 8
 * searching for the interface or the devices (amber), anything else no connection (red).
 */
public class CircleIndicator extends View {
    public static final int STATE_CONNECTED = 9;
    public int state;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setState(int state) {
        // Setting the same value again causes no redraw.
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public int getState() {
        return state;
    }

    public int colorFor(int state) {
        if (state == STATE_CONNECTED) {
            return Color.rgb(0, 200, 80);
        } else if (state >= 1 && state <= 8) {
            return Color.rgb(255, 170, 0);
        }
        return Color.rgb(220, 30, 30);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        // The radius is 0 or less before layout, or when the padding takes the whole view; then
        // nothing is drawn.
        if (radius <= 0) {
            return;
        }
        paint.setColor(colorFor(state));
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
    }
}
