/*
 * Draws adapter texts in rows centred on currentItem and turns vertical drags into changes of that
 * item. onMeasure asks for visibleItems rows of itemHeight. onDraw paints the centre frame and the
 * rows, all shifted by dragOffset. onTouchEvent adds finger movement to dragOffset and, each time
 * that passes a whole row, moves the item through setCurrentItem, which notifies listeners and
 * redraws. dragOffset is the state shared by touch handling and drawing, and it returns to 0 when
 * the finger lifts or the gesture is cancelled.
 */
package com.mirerio.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.picker.StringWheelAdapter;

/**
 * Vertical number wheel: shows visibleItems rows of the adapter's texts around the current item,
 * which is drawn in the middle and framed. Dragging moves the current item by whole rows.
 */
public class WheelView extends View {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private StringWheelAdapter<?> viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint();
    private float lastTouchY;
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        framePaint.setColor(0x4C888888);
    }

    public StringWheelAdapter<?> getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(StringWheelAdapter<?> adapter) {
        this.viewAdapter = adapter;
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Indices outside the adapter's range are ignored.
     */
    public void setCurrentItem(int index) {
        // An unchanged index is ignored, so listeners never get oldValue equal to newValue; with
        // no adapter every call is ignored.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Listeners run synchronously in the order they were added, with currentItem already
        // updated.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private float itemHeight() {
        // At 24sp on a display with density 2 the text is 48px, so a row is 76.8px.
        return textPaint.getTextSize() * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows of 76.8px ask for 384px plus padding; resolveSize lets an EXACTLY spec, or a
        // smaller AT_MOST spec, win.
        int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawRect(0, centerY - rowHeight / 2, getWidth(), centerY + rowHeight / 2, framePaint);
        if (viewAdapter == null) {
            return;
        }
        // One extra row is drawn past each edge, so rows sliding in during a drag are already
        // painted: visibleItems 5 gives half 3 and draws indices current-3 to current+3, seven
        // rows.
        int half = visibleItems / 2 + 1;
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs on centerY; adding dragOffset moves every row with the finger.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2 + dragOffset;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            // Indices below 0 or past the end are passed to the adapter as well; only a null text
            // is skipped.
            CharSequence text = viewAdapter.getItemText(i);
            if (text != null) {
                canvas.drawText(text.toString(), getWidth() / 2f, baseline + (i - currentItem) * rowHeight, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Stops an enclosing scrolling parent from taking over the gesture once the wheel
                // has the press.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                float rowHeight = itemHeight();
                // The cast truncates toward zero, so only a full row moves the item: with 76.8px
                // rows an offset of 160 gives 2 rows, the item drops by 2 and 6.4px stays in
                // dragOffset.
                int rows = (int) (dragOffset / rowHeight);
                if (rows != 0) {
                    // The target is clamped to 0 to count-1, and the offset is reduced anyway, so
                    // dragging past either end cannot build up offset; with an empty adapter the
                    // target 0 is rejected by setCurrentItem.
                    int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - rows));
                    dragOffset -= rows * rowHeight;
                    setCurrentItem(target);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The leftover fraction of a row is dropped, so the rows snap back to the frame.
                dragOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
