/*
 * One error row whose header shows a description and numeric id, with a collapsible area that
 * lists sub-rows. The constructor builds the view tree once through buildLayout. Clicks on the
 * button, description or id call onClick, which toggles the area and the button icon. getLayout
 * hands out that same tree each time, and an optional info button reports the info id to the
 * listener given through setListener.
 */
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
import com.mirerio.stagfuel.application.MainApplication;

import java.util.ArrayList;
import java.util.Locale;

import app.decode.PackedValueDecoder;

/**
 * ExpandableErrorRow - a row that can show or collapse its sub-rows, as well as having the same functionality as the main error row.
 */
public final class ExpandableErrorRow implements ErrorRow {
    // -----------------------------------------------------------------------------------------------------------------------------------
    // INSTANCE
    // -----------------------------------------------------------------------------------------------------------------------------------

    public final String description;
    /**
     * Shown as decimal digits formatted with the default locale.
     */
    public final int errorId;
    public final int textColor;

    public final Context context;

    /**
     * Read only by buildLayout, which runs in the constructor while this list is still empty, so
     * sub-rows added later appear only if buildLayout runs again.
     */
    public final ArrayList<ErrorRow> children = new ArrayList<>();

    // Listeners
    public ErrorRow.InfoListener listener;

    // Expandable error parts
    public LinearLayout layout;
    public ImageButton expandButton;
    public LinearLayout expandableContent;
    /**
     * Holds true while the sub-rows are hidden and false while they show; buildLayout and onClick
     * both flip it and set the view to match.
     */
    public boolean expanded = false;
    public Integer infoId = null;

    /**
     * Create a new, collapsed error row with no sub-rows.
     *
     * @param description A brief statement describing what this error means in plain language. See {@link ErrorRow#getDescription()}.
     * @param errorId     The error's numeric id
     */
    public ExpandableErrorRow(final MainApplication mainApplication,
                              final String description, final int errorId, final int textColor) {
        this.description = description;
        this.errorId = errorId;
        this.textColor = textColor;
        this.context = mainApplication;
        this.infoId = null;
        this.buildLayout();
    }

    @Override
    public final void setListener(PackedValueDecoder listener) {
        this.listener = listener;
    }

    /**
     * Builds the row's layout, with the expand/collapse button and the collapsed list of sub-rows.
     */
    @SuppressLint("InflateParams")
    public final void buildLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout expandableContainer = (LinearLayout) inflater.inflate(R.layout.error_component, null);

        TextView description = expandableContainer.findViewById(R.id.errorDescriptionComponent);
        description.setTextColor(textColor);
        description.setText(this.description);

        TextView id = expandableContainer.findViewById(R.id.errorIdComponent);
        id.setTextColor(textColor);
        id.setText(String.format(Locale.getDefault(), "%d", errorId));

        // By default, we begin in collapsed form
        expandButton = expandableContainer.findViewById(R.id.errorSelector);
        expandButton.setVisibility(View.VISIBLE);
        // The row itself is the click listener for all three views, so tapping the description or
        // id toggles just like the button.
        expandButton.setOnClickListener(this);
        description.setOnClickListener(this);
        id.setOnClickListener(this);

        layout.addView(expandableContainer);

        // Add all children below & hide.
        expandableContent = new LinearLayout(context);
        expandableContent.setOrientation(LinearLayout.VERTICAL);

        // Only each sub-row's description and color are copied; with no children the area stays
        // empty.
        for(int i = 0; i < children.size(); i++) {
            // Each sub-row gets its own inflated view.
            LinearLayout subrow = (LinearLayout) inflater.inflate(R.layout.error_row, null);

            TextView subRowDescription = subrow.findViewById(R.id.errorDescriptionRow);
            subRowDescription.setTextColor(children.get(i).getTextColor());
            subRowDescription.setText(children.get(i).getDescription());

            expandableContent.addView(subrow);
        }

        // Starting from false this takes the else branch: the sub-row area is hidden, the
        // maximized icon is set and the flag is left true.
        if (expanded) {
            expanded = false;
            expandButton.setBackgroundResource(R.drawable.expander_ic_minimized);

            expandableContent.setVisibility(View.VISIBLE);
        } else {
            expanded = true;
            expandButton.setBackgroundResource(R.drawable.expander_ic_maximized);

            expandableContent.setVisibility(View.GONE);
        }

        layout.addView(expandableContent);

        if (infoId != null) {
            // The lambda reads listener and infoId at click time, so setListener must have been
            // called before the button is tapped.
            expandableContainer.findViewById(R.id.infoButton).setOnClickListener(v -> listener.requestInfo(infoId));
            expandableContainer.findViewById(R.id.infoButton).setVisibility(View.VISIBLE);
        } else {
            expandableContainer.findViewById(R.id.infoButton).setVisibility(View.GONE);
        }

        this.layout = layout;
    }

    @Override
    public final LinearLayout getLayout() {
        // Returns the one view built in buildLayout, removed from any current parent first, since
        // Android rejects adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }

        return layout;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final int getTextColor() {
        return textColor;
    }

    @Override
    public final void onClick(View v) {
        // Same toggle as in buildLayout: a true flag means the area is hidden, so it becomes
        // visible with the minimized icon and the flag turns false.
        if (expanded) {
            expanded = false;
            expandButton.setBackgroundResource(R.drawable.expander_ic_minimized);

            expandableContent.setVisibility(View.VISIBLE);
        } else {
            expanded = true;
            expandButton.setBackgroundResource(R.drawable.expander_ic_maximized);

            expandableContent.setVisibility(View.GONE);
        }
    }
}
