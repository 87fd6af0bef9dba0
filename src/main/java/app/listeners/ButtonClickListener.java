package app.listeners;

import android.view.View;

import com.mirerio.stagfuel.R;

import app.colorpicker.ColorPickerDialogBuilder;
import app.colorpicker.ColorSelectListener;

/**
 * WPG screen buttons: kind 0 leaves the screen, kind 1 opens the LED colour picker.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final WpgController.WpgPresenter presenter;
    public final int kind;

    public ButtonClickListener(WpgController.WpgPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        WpgController.WpgPresenter presenter = this.presenter;
        if (kind == 0) {
            presenter.getRouter().popCurrentController();
            return;
        }
        int oldColor = presenter.getColorArgb();
        ColorPickerDialogBuilder builder = new ColorPickerDialogBuilder(v.getContext());
        builder.picker.setColor(oldColor);
        // the panel follows the picker while the dialog is open
        builder.picker.addOnColorSelectedListener(new IndexCallback(presenter));
        builder.dialogBuilder.setTitle(R.string.wpg_led_color);
        builder.dialogBuilder.setPositiveButton(R.string.wpg_choose_color,
                new ColorSelectListener(builder, new WpgSetupCallback(presenter, 1)));
        // cancel puts the colour back as it was when the dialog opened
        builder.dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogChoiceListener(presenter, oldColor));
        builder.dialogBuilder.show();
    }
}
