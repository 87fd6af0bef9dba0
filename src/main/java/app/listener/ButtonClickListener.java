package app.listener;

import android.view.View;

import app.parameters.ParametersController;

/**
 * Click listener of the parameters page. Kind 4: a parameter button; it becomes the selected one
 * and its waveform is plotted.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 4) {
            ((ParametersController.ParametersPresenter) target).selectButton(view, true);
        }
    }
}
