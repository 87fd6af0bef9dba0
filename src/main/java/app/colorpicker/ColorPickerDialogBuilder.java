/*
 * Builds a dark, dialog-styled AlertDialog.Builder whose content is a vertical, horizontally
 * centred LinearLayout holding a ColorPickerView. Padding comes from two dimension resources,
 * converted to whole pixels by dimenToPx. The builder, container and picker are exposed as public
 * fields, so a click handler can read the picker after the dialog is shown. Flags, listeners and
 * five empty preset slots are also held here for callers to fill in.
 */
package app.colorpicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.mirerio.stagfuel.R;

import app.colorpicker.listeners.ColorCancelListener;
import app.colorpicker.listeners.ColorChangeListener;
import app.colorpicker.view.ColorPickerView;

public final class ColorPickerDialogBuilder {
    public final AlertDialog.Builder dialogBuilder;
    public final LinearLayout container;
    public final Integer[] presetColors;
    public final ColorPickerView picker;

    public boolean sliderEnabled = true;
    public boolean titleEnabled = true;
    public ColorChangeListener changeListener;
    public ColorCancelListener cancelListener;

    public ColorPickerDialogBuilder(final Context maybeContext) {
        super();
        final int mLeftRightPadding = ColorPickerDialogBuilder.dimenToPx(maybeContext, R.dimen.default_slider_margin);
        final int mTopPadding = ColorPickerDialogBuilder.dimenToPx(maybeContext, R.dimen.default_margin_top);
        dialogBuilder = new AlertDialog.Builder(maybeContext, android.R.style.Theme_DeviceDefault_Dialog);
        final LinearLayout mContainer = new LinearLayout(maybeContext);
        container = mContainer;
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        mContainer.setPadding(mLeftRightPadding, mTopPadding, mLeftRightPadding, 0);
        // Width -1 is MATCH_PARENT. A height of 0 with weight 1 makes the picker take all vertical
        // space the container has left.
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(-1, 0);
        pickerParams.weight = 1;
        picker = new ColorPickerView(maybeContext);
        mContainer.addView(picker, pickerParams);
        presetColors = new Integer[]{null, null, null, null, null};
        // The picker is added before the container is set as the dialog view, so the dialog opens
        // with the picker in place.
        dialogBuilder.setView(container);
    }

    /**
     * getDimension returns a float pixel size; adding 0.5 before the int cast rounds to the
     * nearest pixel for positive sizes, e.g. 12.6 → 13 and 12.4 → 12.
     */
    public static int dimenToPx(Context context, int dimenRes) {
        return (int) (context.getResources().getDimension(dimenRes) + 0.5f);
    }
}
