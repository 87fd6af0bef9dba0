/*
 * Shows short toasts in two ways: centred over a view on long-click, using its content
 * description, or with plain text posted to the main thread through DeferredAction. Both paths
 * share the single toast field, and each new toast cancels the one before it.
 */
package app.feedback;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mirerio.stagfuel.application.MainApplication;

public final class TooltipHelper implements View.OnLongClickListener {
    public final Context context;
    /**
     * Last toast shown; null until the first one, and written by both this class and
     * DeferredAction.
     */
    public Toast toast;

    public TooltipHelper(MainApplication mainApplication) {
        this.context = mainApplication;
    }

    public final void showTooltip(View view, CharSequence text) {
        int measuredHeight;
        Toast toast = this.toast;
        if (toast != null) {
            toast.cancel();
        }
        this.toast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.UNSPECIFIED);
        int measuredWidth = 0;
        // When getView returns null, both sizes stay 0 and the offsets point at the view's centre
        // instead of the toast's top-left corner.
        if (this.toast.getView() != null) {
            this.toast.getView().measure(widthMeasureSpec, heightMeasureSpec);
            measuredWidth = this.toast.getView().getMeasuredWidth();
            measuredHeight = this.toast.getView().getMeasuredHeight();
        } else {
            measuredHeight = 0;
        }
        Rect rect = new Rect();
        // Example: visible rect left 100, right 300, toast width 80 gives x = 100 + (100 - 40) =
        // 160; y is worked out the same way from top, bottom and height.
        view.getGlobalVisibleRect(rect);
        // Gravity.TOP | Gravity.START, offset so the toast is centred over the view's visible area
        this.toast.setGravity(Gravity.TOP | Gravity.START, rect.left + (((rect.right - rect.left) / 2) - (measuredWidth / 2)), rect.top + (((rect.bottom - rect.top) / 2) - (measuredHeight / 2)));
        this.toast.show();
    }

    /**
     * Posting to a Handler on the main looper lets this be called from any thread; DeferredAction
     * kind 0 builds and shows the toast there.
     */
    public final void showMessage(String message) {
        new Handler(this.context.getMainLooper()).post(new DeferredAction(0, this, message));
    }

    @Override
    public final boolean onLongClick(View view) {
        showTooltip(view, view.getContentDescription());
        // Returning true consumes the long-click so no other long-press handling runs.
        return true;
    }
}
