/*
 * Groups a stat row's toggle button and label with the StatItem that supplies its visibility, its
 * selected form, its formatted value and its title.
 */
package app.fuel2;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mirerio.dte.svg.SvgImageToggleButton;

/** One stat line: its toggle button, its label and the item that supplies the values. */
public final class StatRow {
    public final SvgImageToggleButton toggle;
    public final TextView label;
    public final StatItem item;

    public StatRow(SvgImageToggleButton toggle, AppCompatTextView label, StatItem item) {
        this.toggle = toggle;
        this.label = label;
        this.item = item;
    }

    /**
     * In formatValue and getTitle, the boolean chooses the alternate form. Callers such as
     * ItemLongClickListener pass the item's own isSelected result.
     */
    public interface StatItem {
        boolean isVisible();

        boolean isSelected();

        SpannableStringBuilder formatValue(boolean value);

        String getTitle(boolean value);

        void reset();
    }
}
