/*
 * A Dialog with a title, a text field and OK and Cancel buttons, taken from the dialog_edit_text
 * layout. The view fields stay null until onCreate runs, and setTitle writes into the title view
 * rather than the window title.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerio.stagfuel.R;

public final class EditTextDialog
extends Dialog {
    public EditText editText;
    public Button cancelButton;
    public Button okButton;
    public TextView titleView;

    public EditTextDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, or the findViewById lookups below return null.
        this.setContentView(R.layout.dialog_edit_text);
        this.titleView = (TextView)this.findViewById(R.id.title);
        this.okButton = (Button)this.findViewById(R.id.button_ok);
        this.cancelButton = (Button)this.findViewById(R.id.button_cancel);
        this.editText = (EditText)this.findViewById(R.id.edit_text);
    }

    @Override
    public final void setTitle(int titleResId) {
        // The resource id is resolved to a string through the context; the call throws if
        // titleView is still null because onCreate has not run.
        this.titleView.setText(this.getContext().getString(titleResId));
    }
}
