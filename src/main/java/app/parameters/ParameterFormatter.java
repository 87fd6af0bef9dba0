/*
 * Bridges presenter events and dashboard text for one parameter, with the mode number choosing the
 * behaviour. As an RxJava Consumer it reacts to ParameterEvent in mode 0 and to ErrorEvent in any
 * other mode, calling back into the owning presenter. formatValue() reads the current value for
 * the mode's PidKey from the owner's parameterDataInterpreter and passes the formatted number and
 * its unit to owner.formatLabel().
 */
package app.parameters;

import android.text.SpannableStringBuilder;

import java.util.Locale;

import app.decode.PidKey;

import app.events.ErrorEvent;
import app.events.ParameterEvent;

import io.reactivex.functions.Consumer;

/**
 * Listener is an empty interface, so implementing it only lets ParameterRow hold this formatter as
 * its listener.
 */
public final class ParameterFormatter implements Consumer, ParameterRow.Listener {
    // selects the shown parameter in formatValue() and the handled event type in accept()
    public final int mode;
    /**
     * Shared presenter whose ready flag, parameterItems list and parameterDataInterpreter this
     * class reads.
     */
    public final ParametersController.ParametersPresenter owner;

    public ParameterFormatter(ParametersController.ParametersPresenter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void accept(Object value) {
        // The value is cast according to mode, so delivering the other event type throws
        // ClassCastException.
        switch (mode) {
            case 0: {
                ParameterEvent event = (ParameterEvent) value;
                if (event == ParameterEvent.EVENT_NEW_DATA) {
                    // New data arriving before the presenter is ready is ignored.
                    if (owner.ready)
                        owner.updateDashboard();
                } else if (event == ParameterEvent.EVENT_PARAMETERS_ANALYZED) {
                    owner.updateViews();

                    // Only the first active row gets its chart selected; break skips the rest, and
                    // nothing is selected when no row is active.
                    for (ParameterRow item : owner.parameterItems)
                        if (item.active) {
                            owner.selectChart(item, true);
                            break;
                        }
                }
                break;
            }
            // Every mode other than 0, including the formatting modes, handles ErrorEvent here.
            default: {
                ErrorEvent event = (ErrorEvent) value;
                if (event == ErrorEvent.EVENT_ERRORS_STATE)
                    owner.updateDashboardBackground();
                break;
            }
        }
    }

    /**
     * Modes 2 to 15 each map to one PidKey; 0, 1 and any other number fall through to
     * PID_NAPIECIE_ZASILANIA.
     */
    public SpannableStringBuilder formatValue() {
        String textValue;

        switch (mode) {
            case 2: {
                // Locale.getDefault() picks the decimal separator, so 3.456 becomes "3.46" or
                // "3,46" depending on the device.
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_CZAS_WTRYSKU_BENZYNY_1).floatValue());
                // formatLabel must return a SpannableStringBuilder here, or the cast throws
                // ClassCastException.
                return (SpannableStringBuilder) owner.formatLabel(textValue, "ms");
            }
            case 3: {
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_LAMBDA_1).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "V");
            }
            case 4: {
                // Values labelled mA or ℃ use one decimal place, so 4.56 shows as "4.6"; the rest
                // use two.
                textValue = String.format(Locale.getDefault(), "%.1f", owner.parameterDataInterpreter.getValue(PidKey.PID_LAMBDA_1_WR).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "mA");
            }
            case 5: {
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_LAMBDA_2).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "V");
            }
            case 6: {
                textValue = String.format(Locale.getDefault(), "%.1f", owner.parameterDataInterpreter.getValue(PidKey.PID_LAMBDA_2_WR).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "mA");
            }
            case 7: {
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_LAMBDA_DIESEL).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "%");
            }
            case 8: {
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_DAWKA_ON).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "ms");
            }
            case 9: {
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_CZAS_WTRYSKU_GAZU_1).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "ms");
            }
            case 10: {
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_CISNIENIE_GAZU).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "bar");
            }
            case 11: {
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_CISNIENIE_MAP).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "bar");
            }
            case 12: {
                textValue = String.format(Locale.getDefault(), "%.1f", owner.parameterDataInterpreter.getValue(PidKey.PID_TEMPERATURA_SPALIN).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "℃");
            }
            case 13: {
                textValue = String.format(Locale.getDefault(), "%.1f", owner.parameterDataInterpreter.getValue(PidKey.PID_TEMPERATURA_GAZU).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "℃");
            }
            case 14: {
                textValue = String.format(Locale.getDefault(), "%.1f", owner.parameterDataInterpreter.getValue(PidKey.PID_TEMPERATURA_REDUKTORA).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "℃");
            }
            case 15: {
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_KNOCK_SENSOR).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "V");
            }
            default: {
                // Same two-decimal volt format as modes 3, 5 and 15.
                textValue = String.format(Locale.getDefault(), "%.2f", owner.parameterDataInterpreter.getValue(PidKey.PID_NAPIECIE_ZASILANIA).floatValue());
                return (SpannableStringBuilder) owner.formatLabel(textValue, "V");
            }
        }
    }
}
