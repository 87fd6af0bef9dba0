/*
 * Reacts to an event stream chosen by kind: toolbar key changes and parameter status changes both
 * refresh the icon of the key menu item, while any other kind takes Long events and clears the
 * activity's back-pressed-once flag.
 */
package app.main;

import android.view.Menu;

import app.events.ParameterEvent;
import app.toolbar.ToolbarEvent;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;

import io.reactivex.functions.Consumer;

public final class MainMenuConsumer implements Consumer {

    public final int kind;
    public final MainActivity activity;

    public MainMenuConsumer(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object event) {

        // The event's runtime type must match kind, or the cast throws a ClassCastException.
        switch (kind) {
            case 0: {
                ToolbarEvent toolbarEvent = (ToolbarEvent) event;
                if (toolbarEvent == ToolbarEvent.KEY_CHANGED) {
                    Menu menu = activity.getToolbarOwner().menu;
                    // The menu is null until it has been created, so updateMenuIcon may receive
                    // null.
                    activity.updateMenuIcon(menu != null ? menu.findItem(R.id.key) : null);
                }
                break;
            }
            case 1: {
                ParameterEvent parameterEvent = (ParameterEvent) event;
                if (parameterEvent == ParameterEvent.EVENT_STATUS_CHANGE) {
                    Menu menu = activity.getToolbarOwner().menu;
                    activity.updateMenuIcon(menu != null ? menu.findItem(R.id.key) : null);
                }
                break;
            }
            default: {
                Long l = (Long) event;
                activity.setBackPressedOnce(false);
                break;
            }
        }
    }
}
