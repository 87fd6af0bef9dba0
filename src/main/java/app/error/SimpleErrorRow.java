package app.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerio.stagfuel.R;

import java.util.Locale;

import app.decode.PackedValueDecoder;

/**
 * SimpleErrorRow - a simpler view of an error, that only displays the description and the ID.
 */
public final class SimpleErrorRow implements ErrorRow {
    // -----------------------------------------------------------------------------------------------------------------------------------
    // INSTANCE
    // -----------------------------------------------------------------------------------------------------------------------------------

    public final String description;
    public final int errorId;
    public final int textColor;

    public final Context context;

    // Listeners
    public ErrorRow.InfoListener listener;
    public Integer infoId = null;

    /**
     * Create a new error row.
     *
     * @param description A brief statement describing what this error means in plain language. See {@link ErrorRow#getDescription()}.
     * @param code        The error's numeric id
     */
    public SimpleErrorRow(final Context ctx, String description, int code, int textColor, Integer infoId) {
        // infoId may be null, and then the info button is hidden.
        this.description = description;
        this.errorId = code;
        this.textColor = textColor;

        this.context = ctx;
        this.infoId = infoId;
    }

    @Override
    public final void setListener(PackedValueDecoder listener) {
        this.listener = listener;
    }

    /**
     * Builds the row's layout.
     *
     * @return A new view containing the row. Subsequent calls will return a new view.
     */
    @SuppressLint("InflateParams")
    @Override
    public final LinearLayout getLayout() {
        // Every call builds a new view tree. Views from earlier calls stay where they were added.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) parent.removeView(layout);

        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout expandableContainer = (LinearLayout) inflater.inflate(R.layout.error_component, null);

        TextView description = expandableContainer.findViewById(R.id.errorDescriptionComponent);
        description.setTextColor(textColor);
        description.setText(this.description);

        TextView id = expandableContainer.findViewById(R.id.errorIdComponent);
        id.setTextColor(textColor);
        id.setText(String.format(Locale.getDefault(), "%d", this.errorId));

        // This row has no sub-rows, so the expand button stays hidden
        ImageButton expandButton = expandableContainer.findViewById(R.id.errorSelector);
        // INVISIBLE keeps the button's space, so the text lines up with ExpandableErrorRow, which
        // uses the same error_component layout.
        expandButton.setVisibility(View.INVISIBLE);

        layout.addView(expandableContainer);

        if (this.infoId != null) {
            // The listener is read when clicked, so setListener must have run by then, or this
            // throws NullPointerException.
            expandableContainer.findViewById(R.id.infoButton).setOnClickListener(v -> listener.requestInfo(SimpleErrorRow.this.infoId));
            expandableContainer.findViewById(R.id.infoButton).setVisibility(View.VISIBLE);
        } else {
            expandableContainer.findViewById(R.id.infoButton).setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final int getTextColor() {
        return this.textColor;
    }

    /**
     * There are no sub-rows to toggle, so clicks do nothing.
     */
    @Override
    public final void onClick(View v) {}
}
