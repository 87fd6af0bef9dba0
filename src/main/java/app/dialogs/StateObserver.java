/*
 * Consumer subscribed to event streams for an InfoDialog. Kind 0 expects CatalogEvent values and
 * any other kind expects SetterEvent values. In both cases the dialog refreshes its labels only
 * for the single matching event (ENTRIES_OBTAINED or EVENT_SETTERS_ANALYZED) and ignores every
 * other value.
 */
package app.dialogs;

import app.events.CatalogEvent;
import app.events.SetterEvent;

import io.reactivex.functions.Consumer;

public final class StateObserver implements Consumer {

    public final int kind;
    public final InfoDialog owner;

    public StateObserver(InfoDialog infoDialog, int kind) {
        this.kind = kind;
        owner = infoDialog;

    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:
                if (((CatalogEvent) o) == CatalogEvent.ENTRIES_OBTAINED) {
                    owner.updateLabels();
                }
                return;
            default:
                // The cast throws ClassCastException if the stream emits a different type for this
                // kind.
                SetterEvent event = (SetterEvent) o;
                if (event == SetterEvent.EVENT_SETTERS_ANALYZED) {
                    owner.updateLabels();
                }
        }
    }
}
