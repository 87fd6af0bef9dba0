package app.showcase;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;

import java.util.List;

import app.handler.ActionHandler;
import app.highlight.HighlightLayout;
import app.point.PointProvider;
import app.ui3.OverlayLayoutConsumer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Full-screen overlay of the guide: dims the screen, clears a circle around the target, and shows
 * the step's title, text and custom view in the largest free area, with close, back and next
 * buttons along the bottom. A touch on the overlay outside the buttons hides it.
 */
public final class ShowcaseView extends RelativeLayout {

    /**
     * A target far outside the screen: no circle is visible.
     */
    public static final PointProvider NONE = () -> new Point(1000000, 1000000);

    public static final ShowcaseEventListener NO_LISTENER = new ShowcaseEventListener() {
        @Override public void onShowcaseViewShow() {}
        @Override public void onShowcaseViewDidShow() {}
        @Override public void onShowcaseViewDidHide() {}
        @Override public void onShowcaseViewClosed() {}
        @Override public void onNextClicked() {}
        @Override public void onPreviousClicked() {}
    };

    public ShowcaseEventListener showcaseEventListener = NO_LISTENER;
    public final SeenTracker seenTracker;
    public final CircleHighlightDrawer showcaseDrawer;
    public final TextBubblePainter textBubblePainter;
    public final InterpolatorHolder interpolatorHolder = new InterpolatorHolder();
    public final TextPaint titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    public final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    public final Button previousButton;
    public final Button nextButton;
    public final Button closeButton;
    public final LinearLayout buttonBar;

    public Bitmap bitmapBuffer;
    public long fadeInMillis = 300;
    public long fadeOutMillis = 300;
    public int showcaseX = -1;
    public int showcaseY = -1;
    public String contentTitle;
    public String contentText;
    public Disposable layoutSubscription;
    public boolean hiding;

    public ShowcaseView(MainActivity activity) {
        super(activity);
        seenTracker = new SeenTracker(activity);
        showcaseDrawer = new CircleHighlightDrawer(getResources());
        // Dark grey at about 87% opacity.
        showcaseDrawer.showcaseColour = Color.argb(222, 33, 33, 33);
        textBubblePainter = new TextBubblePainter(getResources(), this);

        float density = getResources().getDisplayMetrics().density;
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(20 * density);
        titlePaint.setFakeBoldText(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(16 * density);

        closeButton = new Button(activity);
        closeButton.setText(R.string.showcase_close);
        closeButton.setOnClickListener(new ButtonClickListener(this, 0));
        previousButton = new Button(activity);
        previousButton.setText(R.string.showcase_previous);
        previousButton.setOnClickListener(new ButtonClickListener(this, 2));
        nextButton = new Button(activity);
        nextButton.setText(R.string.showcase_next);
        nextButton.setOnClickListener(new ButtonClickListener(this, 1));

        buttonBar = new LinearLayout(activity);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.addView(closeButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(previousButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(nextButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(buttonBar, barParams);

        setWillNotDraw(false);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the highlight to the target, with an animated move when fade is set; a target without
     * a point (its view is not on screen) hides the highlight.
     */
    public static void moveToTarget(ShowcaseView view, PointProvider target, boolean fade) {
        Point point = target.getPoint();
        if (point == null) {
            point = NONE.getPoint();
        } else if (point.x < 1000000) {
            // The target is in window coordinates; the overlay may not start at the window's
            // corner.
            int[] location = new int[2];
            view.getLocationInWindow(location);
            point = new Point(point.x - location[0], point.y - location[1]);
        }
        if (fade && view.showcaseX >= 0 && view.showcaseX < 1000000) {
            int fromX = view.showcaseX;
            int fromY = view.showcaseY;
            // The text is laid out once, for the end position; the circle then slides there.
            view.showcaseX = point.x;
            view.showcaseY = point.y;
            view.layoutText();
            view.showcaseX = fromX;
            view.showcaseY = fromY;
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofInt("showcaseX", fromX, point.x),
                    PropertyValuesHolder.ofInt("showcaseY", fromY, point.y));
            animator.setInterpolator(view.interpolatorHolder.interpolator);
            animator.setDuration(view.fadeInMillis);
            animator.start();
        } else {
            view.setShowcasePosition(point.x, point.y);
        }
    }

    public void setShowcaseX(int x) {
        showcaseX = x;
        invalidate();
    }

    public void setShowcaseY(int y) {
        showcaseY = y;
        invalidate();
    }

    public int getShowcaseX() {
        return showcaseX;
    }

    public int getShowcaseY() {
        return showcaseY;
    }

    public void setShowcasePosition(int x, int y) {
        showcaseX = x;
        showcaseY = y;
        layoutText();
        invalidate();
    }

    public void setContentTitle(String title) {
        contentTitle = title;
        invalidate();
    }

    public void setContentText(String text) {
        contentText = text;
        invalidate();
    }

    /**
     * The custom view is placed over the largest free area at the next text layout.
     */
    public void setCustomView(View view) {
        if (textBubblePainter.view != null && textBubblePainter.view.getParent() == this) {
            removeView(textBubblePainter.view);
        }
        if (view != null && view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        textBubblePainter.view = view;
        layoutText();
    }

    public void setOnShowcaseEventListener(ShowcaseEventListener listener) {
        showcaseEventListener = listener != null ? listener : NO_LISTENER;
    }

    /**
     * Finds the free areas around the highlight and the button bar off the main thread; the result
     * goes to OverlayLayoutConsumer, which places the custom view and marks the bubble shown.
     */
    public void layoutText() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight() - buttonBar.getMeasuredHeight();
        if (layoutSubscription != null) {
            layoutSubscription.dispose();
        }
        textBubblePainter.shown = false;
        textBubblePainter.items = null;
        if (textBubblePainter.view != null && textBubblePainter.view.getParent() == this) {
            removeView(textBubblePainter.view);
        }
        // The free-area grid is 120 cells wide and needs at least one pixel per cell.
        if (width < 120 || height <= 0) {
            return;
        }
        final HighlightLayout.Highlight root = new HighlightLayout.Highlight(new RectF(0, 0, width, height));
        float radius = showcaseDrawer.radius;
        root.obstacles.add(new HighlightLayout.Highlight(new RectF(showcaseX - radius, showcaseY - radius, showcaseX + radius, showcaseY + radius)));
        layoutSubscription = Observable.create(emitter -> new ActionHandler(5, root).computeMaxRectangles(emitter))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OverlayLayoutConsumer(getMeasuredWidth(), getMeasuredHeight(), textBubblePainter), Throwable::printStackTrace);
    }

    /**
     * Makes a bitmap of the view's size for the overlay, replacing the old one.
     */
    public void rebuildBitmap() {
        if (bitmapBuffer != null && !bitmapBuffer.isRecycled()) {
            bitmapBuffer.recycle();
        }
        bitmapBuffer = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            rebuildBitmap();
            layoutText();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (showcaseX < 0 || showcaseY < 0 || bitmapBuffer == null || bitmapBuffer.isRecycled()) {
            super.dispatchDraw(canvas);
            return;
        }
        showcaseDrawer.drawShowcase(bitmapBuffer, showcaseX, showcaseY);
        showcaseDrawer.drawToCanvas(canvas, bitmapBuffer);
        drawText(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * The title and text go in a white bubble over the largest free area, or over the second one
     * when the custom view takes the largest.
     */
    public void drawText(Canvas canvas) {
        List<HighlightLayout.Highlight> items = textBubblePainter.items;
        if (!textBubblePainter.shown || items == null || items.isEmpty()) {
            return;
        }
        RectF box = items.get(textBubblePainter.view != null && items.size() > 1 ? 1 : 0).bounds;
        if (textBubblePainter.view != null && items.size() == 1) {
            return;
        }
        int textWidth = (int) box.width();
        if (textWidth <= 0) {
            return;
        }
        float padding = textBubblePainter.textPadding;
        canvas.drawRoundRect(new RectF(box.left - padding, box.top - padding, box.right + padding, box.bottom + padding), padding, padding, textBubblePainter.bubblePaint);
        canvas.save();
        canvas.clipRect(box);
        canvas.translate(box.left, box.top);
        if (contentTitle != null) {
            StaticLayout title = new StaticLayout(contentTitle, titlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true);
            title.draw(canvas);
            canvas.translate(0, title.getHeight() + padding);
        }
        if (contentText != null) {
            new StaticLayout(contentText, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true).draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Touches on the overlay never reach the screen below; lifting the finger outside the buttons
     * hides the showcase.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    /**
     * Fades out; at the end ShowcaseDismisser hides the view, frees the bubble and the bitmap and
     * tells the listener.
     */
    public void hide() {
        if (hiding) {
            return;
        }
        hiding = true;
        if (layoutSubscription != null) {
            layoutSubscription.dispose();
        }
        // The listener drops its steps at once, so the buttons must not act during the fade.
        closeButton.setEnabled(false);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        showcaseEventListener.onShowcaseViewClosed();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0F, 0.0F);
        animator.setDuration(fadeOutMillis).addListener(new HideOnEndListener(new ShowcaseDismisser(this)));
        animator.start();
    }
}
