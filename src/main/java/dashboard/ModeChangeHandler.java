/*
 * Stream consumer whose behaviour is fixed by a mode chosen at construction. In mode 0 it reacts
 * to parameter events. In any other mode it treats each item as a tick that alternates the owner's
 * secondary picture row, and startPolling creates it with mode 1.
 */
package dashboard;

import app.decode.PidKey;
import app.events.ParameterEvent;
import app.lazy.TimedValue;

import io.reactivex.functions.Consumer;

public final class ModeChangeHandler implements Consumer {
    public final int mode;
    public final LedBaseView owner;

    @Override
    public final void accept(Object o) {
        int newSecondary = 1;
        final int mode = this.mode;
        final LedBaseView owner = this.owner;

        switch (mode) {
            case 0:
                final ParameterEvent param = (ParameterEvent) o;
                int ordinal = param.ordinal();
                // Ordinal 2 re-evaluates the owner's state, and ordinals other than 1 and 2 are
                // ignored.
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        return;
                    }
                    owner.refreshState();
                }
                owner.pidRepository.paramValue(PidKey.PID_STAN_SYSTEMU).intValue();
                break;
            default:
                TimedValue updateEvent = (TimedValue) o;

                // toggles the secondary picture row on every tick
                if (owner.secondary == 0) {
                    owner.setLedState(owner.mode, newSecondary, owner.phase);
                } else if (owner.secondary == 1) {
                    owner.setLedState(owner.mode, 0, owner.phase);
                }
                break;
        }
    }

    public ModeChangeHandler(LedBaseView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
