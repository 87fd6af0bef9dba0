package led;

import app.events.ParameterEvent;

import dashboard.LedBaseView;

import io.reactivex.functions.Consumer;

/**
 * Follows the parameter session for a LED view. Kind 0: each new data set refreshes the LED
 * (system state and gas level picture).
 */
public final class LedStateConsumer implements Consumer<Object> {
    public final LedBaseView view;
    public final int kind;

    public LedStateConsumer(LedBaseView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void accept(Object event) {
        if (kind == 0 && event == ParameterEvent.EVENT_NEW_DATA) {
            view.refreshState();
        }
    }
}
