/*
 * Gas error screen view with an empty render; its only logic is a child-view cache keyed by id.
 */
package com.mirerio.stagfuel.ui.controller.error.gaserror;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

import app.mvp.BaseView;

import kotlin.jvm.internal.Intrinsics;

public final class GasErrorView extends BaseView {
    public final LinkedHashMap viewCache;

    public GasErrorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
    }

    @Override
    public final void render() {
    }

    /**
     * Returns the view stored for the id, else searches with findViewById and stores any hit; null
     * results are never stored, so they are looked up again.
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
