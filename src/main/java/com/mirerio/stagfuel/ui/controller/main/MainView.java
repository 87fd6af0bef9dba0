package com.mirerio.stagfuel.ui.controller.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mirerio.stagfuel.R;

import java.util.LinkedHashMap;

import app.mvp.BaseView;

import kotlin.jvm.internal.Intrinsics;

/**
 * render is empty. The only child reached is the view pager.
 */
public final class MainView extends BaseView {
    public final LinkedHashMap viewCache;

    public MainView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
    }

    @Override
    public final void render() {
    }

    // Only the view pager is ever looked up, so the cache is keyed on its id alone.
    public final View findCachedView(int id) {
        LinkedHashMap map = this.viewCache;
        // The argument id is ignored. Every call, whatever id is passed, returns the view pager or
        // null, and a miss is retried next time.
        Integer num = Integer.valueOf(R.id.viewPager);
        View view = (View) map.get(num);
        if (view == null) {
            view = findViewById(R.id.viewPager);
            if (view != null) {
                map.put(num, view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
