package listener;

import android.view.View;

/**
 * Click listener whose kind says what it is set on. Kind 1: a SvgImageToggleButton, which flips and
 * forwards its own clicks in performClick; the listener only makes the view clickable, so a click
 * needs nothing more here.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int kind;

    public IndexedClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
    }
}
