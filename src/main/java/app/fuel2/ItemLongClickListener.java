package app.fuel2;

import android.view.View;

/** Shows the title of a stat row as a tooltip on long press. */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final FuelController.FuelPresenter owner;
    public final StatRow item;

    @Override
    public final boolean onLongClick(View view) {
        // The tooltip follows the row's current selected state, so cost rows show their cost
        // title.
        StatRow.StatItem statItem = item.item;
        String txt = statItem.getTitle(statItem.isSelected());
        owner.toastHandler.showTooltip(view, txt);
        // Returning true consumes the long press.
        return true;
    }

    public ItemLongClickListener(FuelController.FuelPresenter owner, StatRow item) {
        this.owner = owner;
        this.item = item;
    }
}
