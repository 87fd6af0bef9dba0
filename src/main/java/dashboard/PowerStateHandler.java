/*
 * Consumer that asks its owner view to fetch the LED configuration when a status stream reports
 * ordinal 4. Mode 0 reads device-state events and any other mode reads parameter events, and the
 * owner's constructor subscribes one of each.
 */
package dashboard;

import android.content.Context;

import app.events.DeviceStateEvent;
import app.events.ParameterEvent;

import io.reactivex.functions.Consumer;

public final class PowerStateHandler implements Consumer {
    public final int mode;
    public final LedBaseView owner;
    public final Context context;

    @Override
    public final void accept(Object o) {
        final int mode = this.mode;
        final Context context = this.context;
        final LedBaseView owner = this.owner;

        switch (mode) {
            case 0:
                final DeviceStateEvent event = (DeviceStateEvent) o;
                if (event.ordinal() == 4) {
                    owner.requestLedConfig(context);
                }
                break;
            default:
                final ParameterEvent param = (ParameterEvent) o;
                if (param.ordinal() == 4) {
                    owner.requestLedConfig(context);
                }
                break;
        }
    }

    /**
     * Accepts only a CachedPictureView but stores it under its base type, which is all accept
     * needs.
     */
    public PowerStateHandler(CachedPictureView owner, Context context, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
    }
}
