/*
 * Dialog button handler that takes the picker's selected color and hands it to the presenter held
 * by the setup callback, then asks it to redraw its color wheels.
 */
package app.colorpicker;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;
import app.colorpicker.view.ColorPickerView;
import app.listeners.WpgController;
import app.listeners.WpgSetupCallback;

public final class ColorSelectListener implements DialogInterface.OnClickListener {
    public final ColorPickerDialogBuilder builder;
    public final WpgSetupCallback presenter;

    @Override
    public final void onClick(final DialogInterface dia, final int which) {
        final ColorPickerDialogBuilder mDialogBuilder = builder;
        final ColorPickerView mPicker = mDialogBuilder.picker;
        final int mSelectedColor = mPicker.getSelectedColor();
        mPicker.getAllColors();
        final WpgSetupCallback mPresenter = presenter;
        final WpgController.WpgPresenter mWpgPresenter = mPresenter.wpgPresenter;
        // Throws if the callback holds no presenter, before any color is applied.
        Intrinsics.checkNotNullParameter(mWpgPresenter, "this$0");
        mWpgPresenter.setColor(mSelectedColor);
        // Runs after setColor so the wheels are redrawn with the new color.
        mWpgPresenter.updateColorWheels();
    }

    public ColorSelectListener(final ColorPickerDialogBuilder dialogBuilder, final WpgSetupCallback wpgSetupCallback) {
        builder = dialogBuilder;
        presenter = wpgSetupCallback;
    }
}
