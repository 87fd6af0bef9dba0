/*
 * Draws a colour wheel of dots and keeps the selection as HSV with value fixed at 1. onDraw lays
 * nine rings of dots from centre to rim, then a black ring marker at the selection. onTouchEvent
 * turns the touch point into hue and saturation and stores it. It notifies change listeners on
 * each down, move and up, and selection listeners only on up. setColor moves the marker from code
 * without notifying any listener.
 */
package app.colorpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.colorpicker.listeners.ColorChangeListener;
import picker.IndexSelectedListener;

/**
 * Colour wheel: the angle around the centre picks the hue, the distance from it the saturation
 * (full value). A touch selects the colour under the finger.
 */
public class ColorPickerView extends View {
    private static final int HUE_STEPS = 36;
    private static final int SATURATION_STEPS = 8;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ColorChangeListener> listeners = new ArrayList<>();
    private final List<IndexSelectedListener> selectedListeners = new ArrayList<>();
    /**
     * Five slots, of which only slot 0 is written here, by setColor.
     */
    private final Integer[] initialColors = new Integer[]{null, null, null, null, null};
    /**
     * Starts as hue 0, saturation 0, value 1: white, the centre dot.
     */
    private float[] selectedHsv = new float[]{0f, 0f, 1f};

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3f);
        markerPaint.setColor(Color.BLACK);
    }

    public int getSelectedColor() {
        return Color.HSVToColor(selectedHsv);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, selectedHsv);
        // The wheel shows only full value, so the value is forced to 1. For example mid grey
        // (128,128,128) has saturation 0 and reads back as white, while initialColors[0] keeps the
        // grey.
        selectedHsv[2] = 1f;
        initialColors[0] = color;
        invalidate();
    }

    /**
     * The colours the picker was started with (unset slots are null).
     */
    public Integer[] getAllColors() {
        // Returns the array itself, so a caller's writes change the picker's copy.
        return initialColors;
    }

    public void addOnColorChangedListener(ColorChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Told the colour when a touch ends on it.
     */
    public void addOnColorSelectedListener(IndexSelectedListener listener) {
        selectedListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A square of side min(width, height). An unspecified height takes the width, and an
        // unspecified width takes the height; when both are unspecified, the later check wins.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        }
        setMeasuredDimension(size, size);
    }

    private float radius() {
        // Half the shorter side less a 4px margin, so a 400x300 view gives 146. Tiny views give
        // zero or less, which onDraw and onTouchEvent treat as nothing to draw or select.
        return Math.min(getWidth(), getHeight()) / 2f - 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        if (r <= 0) {
            return;
        }
        float[] hsv = new float[]{0f, 0f, 1f};
        // The dot diameter r/8 + 2 is just over the ring spacing r/8, so neighbouring rings touch
        // without gaps.
        float dotRadius = r / SATURATION_STEPS / 2f + 1f;
        for (int s = 0; s <= SATURATION_STEPS; s++) {
            float dist = r * s / SATURATION_STEPS;
            // Ring 0 is a single dot at the centre, and ring s has 18*s dots. The rim ring (s = 8)
            // has 144, and the wheel has 649 in all.
            int steps = s == 0 ? 1 : HUE_STEPS * s / 2;
            for (int h = 0; h < steps; h++) {
                double angle = 2 * Math.PI * h / steps;
                hsv[0] = (float) Math.toDegrees(angle);
                hsv[1] = (float) s / SATURATION_STEPS;
                fillPaint.setColor(Color.HSVToColor(hsv));
                // y is subtracted because canvas y grows downward, so hue runs counter-clockwise,
                // the same sense as the dy that onTouchEvent computes.
                canvas.drawCircle(cx + (float) (dist * Math.cos(angle)), cy - (float) (dist * Math.sin(angle)), dotRadius, fillPaint);
            }
        }
        double selAngle = Math.toRadians(selectedHsv[0]);
        float selDist = selectedHsv[1] * r;
        // The marker sits at the stored hue angle and at saturation times r from the centre, drawn
        // 1.5 times a dot's radius in the black stroke paint.
        canvas.drawCircle(cx + (float) (selDist * Math.cos(selAngle)), cy - (float) (selDist * Math.sin(selAngle)), dotRadius * 1.5f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - getWidth() / 2f;
                float dy = getHeight() / 2f - event.getY();
                float r = radius();
                if (r <= 0) {
                    return true;
                }
                // atan2 gives -180..180 degrees with 0 pointing right. Adding 360 to negatives
                // maps, for example, -90 (straight down) to 270.
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (hue < 0) {
                    hue += 360f;
                }
                selectedHsv[0] = hue;
                // A touch beyond the rim clamps to full saturation, so corners of the square view
                // still select rim colours.
                selectedHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / r);
                selectedHsv[2] = 1f;
                int color = getSelectedColor();
                for (ColorChangeListener listener : listeners) {
                    listener.onColorChanged(color);
                }
                // Only the lifting of the finger counts as a choice; drags report changes alone.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    for (IndexSelectedListener listener : selectedListeners) {
                        listener.onIndexSelected(color);
                    }
                }
                invalidate();
                // Consuming the down is what makes the view receive the following moves and the
                // up.
                return true;
        }
        // Other actions, such as cancel, leave the selection unchanged.
        return super.onTouchEvent(event);
    }
}
