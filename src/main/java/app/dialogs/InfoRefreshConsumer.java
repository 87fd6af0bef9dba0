package app.dialogs;

import io.reactivex.functions.Consumer;

/**
 * Redraws the info dialog's counters: source 0 is the entries interpreter's status, 1 the
 * setters' status (the timers are setters).
 */
public final class InfoRefreshConsumer implements Consumer<Object> {
    public final InfoDialog dialog;
    public final int source;

    public InfoRefreshConsumer(InfoDialog dialog, int source) {
        this.dialog = dialog;
        this.source = source;
    }

    @Override
    public void accept(Object event) {
        dialog.updateLabels();
    }
}
