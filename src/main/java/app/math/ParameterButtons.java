package app.math;

import android.view.View;

import com.mirerio.stagfuel.R;

import app.feedback.TooltipHelper;

/**
 * Helpers for the parameters page.
 */
public final class ParameterButtons {
    public static final int[] PARAMETER_BUTTONS = {R.id.btnAKU, R.id.btnGasP, R.id.btnGasT, R.id.btnInjB,
            R.id.btnInjG, R.id.btnLambda, R.id.btnMAP, R.id.btnRedT};

    private ParameterButtons() {
    }

    /**
     * A long press on any of the eight parameter buttons shows its description as a tooltip.
     */
    public static void attachToastHandler(View view, TooltipHelper toastHandler) {
        for (int id : PARAMETER_BUTTONS) {
            View button = view.findViewById(id);
            if (button != null) {
                button.setOnLongClickListener(toastHandler);
            }
        }
    }
}
