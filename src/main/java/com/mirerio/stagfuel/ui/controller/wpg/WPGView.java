/*
 * A BaseView with an empty render step that remembers child views by id, so repeated
 * findCachedView calls skip the view-tree search after the first hit.
 */
package com.mirerio.stagfuel.ui.controller.wpg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import app.mvp.BaseView;

public final class WPGView extends BaseView {
    /**
     * Keys are ids boxed as Integer and values are views already found. This class never removes
     * an entry.
     */
    public final LinkedHashMap cachedViews;

    public WPGView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        this.cachedViews = new LinkedHashMap();
    }

    @Override // app.mvp.BaseView
    public final void render() {
    }

    /**
     * Returns the cached view if there is one, otherwise searches with findViewById. Only a
     * non-null result is cached, so an id that is not found is searched again on every call.
     */
    public final View findCachedView(int id) {
        LinkedHashMap map = this.cachedViews;
        View view = (View) map.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
