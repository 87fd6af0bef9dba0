/*
 * Binds one PidKey to its button, value text view and formatter; the constructor takes the
 * narrower AppCompatTextView and ParameterFormatter types but stores them as TextView and
 * Listener.
 */
package app.parameters;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mirerio.dte.svg.SvgImageButton;

import app.decode.PidKey;

public final class ParameterRow {
    public final PidKey connection;
    public final SvgImageButton button;
    public final TextView valueView;
    public final Listener listener;

    /**
     * Set outside this class; ParameterFormatter selects the chart of the first active row.
     */
    public boolean active;

    public ParameterRow(PidKey connection, SvgImageButton button, AppCompatTextView valueView, ParameterFormatter listener) {
        this.connection = connection;
        this.button = button;
        this.valueView = valueView;
        this.listener = listener;
    }

    public interface Listener {
    }
}
