/*
 * Bluetooth settings screen view whose render does nothing, so its only behaviour is the cached
 * child lookup.
 */
package com.mirerio.stagfuel.ui.controller.bluetooth.bluetoothsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

import app.mvp.BaseView;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothSettingsView extends BaseView {
    public final LinkedHashMap viewCache;

    public BluetoothSettingsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
    }

    @Override
    public final void render() {
    }

    /**
     * Returns the cached view for the id, or the result of findViewById, storing it only when
     * found; a missing id returns null and is searched for again next call.
     */
    public final View findCachedView(int id) {
        LinkedHashMap map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(Integer.valueOf(id), view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
