/*
 * Settings screen view whose render does nothing, so it holds no state and looks up no child
 * views.
 */
package com.mirerio.stagfuel.ui.controller.settings;

import android.content.Context;
import android.util.AttributeSet;

import java.util.LinkedHashMap;

import app.mvp.BaseView;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsView extends BaseView {

    /**
     * checkNotNullParameter throws at once if context is null.
     */
    public SettingsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        new LinkedHashMap();
    }

    @Override
    public final void render() {
    }
}
