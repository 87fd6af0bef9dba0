/*
 * Runnable that carries a target and an argument and does one of two jobs, chosen by kind. Kind 0
 * shows a short toast through a TooltipHelper, and TooltipHelper.showMessage posts it to the main
 * looper. Any other kind attaches an item-selected listener to a Spinner.
 */
package app.feedback;

import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        // Only 0 is matched; every other value falls to the Spinner branch, which casts target and
        // argument to those types.
        switch (kind) {
            case 0:
                TooltipHelper tooltipHelper = (TooltipHelper) target;
                String message = (String) argument;
                tooltipHelper.getClass();
                // TextUtils.isEmpty is true for null or "", so nothing is shown and the previous
                // toast stays up.
                if (!TextUtils.isEmpty(message)) {
                    Toast toast = tooltipHelper.toast;
                    if (toast != null) {
                        // Cancelling first keeps a single toast on screen instead of queueing
                        // them.
                        toast.cancel();
                    }
                    Toast newToast = Toast.makeText(tooltipHelper.context, message, Toast.LENGTH_SHORT);
                    // Stored on the helper so the next showTooltip or showMessage can cancel it.
                    tooltipHelper.toast = newToast;
                    newToast.show();
                    return;
                }
                return;
            default:
                ((Spinner) target).setOnItemSelectedListener((AdapterView.OnItemSelectedListener) argument);
                return;
        }
    }
}
