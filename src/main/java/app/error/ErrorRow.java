package app.error;

import android.view.View;
import android.widget.LinearLayout;

import app.decode.PackedValueDecoder;

/**
 * One row of an error list. A click on the row toggles its sub-rows, where it has any.
 */
public interface ErrorRow extends View.OnClickListener {

    /**
     * Sets the listener that the row's info button calls.
     */
    void setListener(PackedValueDecoder listener);

    /**
     * The row's view, ready to be added to a list layout.
     */
    LinearLayout getLayout();

    String getDescription();

    int getTextColor();

    /**
     * Called with the row's info id when its info button is tapped.
     */
    interface InfoListener {
        void requestInfo(int infoId);
    }
}
