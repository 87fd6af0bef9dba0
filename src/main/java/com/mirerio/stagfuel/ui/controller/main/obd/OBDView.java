/*
 * Keeps the OBD screen's seven slots as three parallel arrays, one layout, one description text
 * and one value text per slot, indexed 0 to 6. Every element starts null and nothing in this class
 * fills them. The getters and setters expose the arrays to be read and replaced, and render does
 * nothing. Child views come through findCachedView, which stores each view it finds in viewCache
 * by id.
 */
package com.mirerio.stagfuel.ui.controller.main.obd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import app.mvp.BaseView;

import kotlin.jvm.internal.Intrinsics;

public final class OBDView extends BaseView {
    public TextView[] descriptions;
    public final LinkedHashMap viewCache;
    /**
     * The slot count of seven matches the descriptions and values arrays built in the constructor.
     */
    public LinearLayout[] slotsLayouts = new LinearLayout[7];
    public TextView[] values;

    public OBDView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
        this.descriptions = new TextView[7];
        this.values = new TextView[7];
    }

    @Override
    public final void render() {
    }

    /**
     * Returns the cached view for the id, or the result of findViewById, storing only non-null
     * results so that a missing view is searched for again.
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

    public final TextView[] getDescriptions$app_normalRelease() {
        return this.descriptions;
    }

    public final LinearLayout[] getSlotsLayouts$app_normalRelease() {
        return this.slotsLayouts;
    }

    public final TextView[] getValues$app_normalRelease() {
        return this.values;
    }

    /**
     * Each setter rejects a null array through checkNotNullParameter, but accepts an array of any
     * length, which may differ from seven.
     */
    public final void setDescriptions$app_normalRelease(TextView[] textViewArr) {
        Intrinsics.checkNotNullParameter(textViewArr, "<set-?>");
        this.descriptions = textViewArr;
    }

    public final void setSlotsLayouts$app_normalRelease(LinearLayout[] linearLayoutArr) {
        Intrinsics.checkNotNullParameter(linearLayoutArr, "<set-?>");
        this.slotsLayouts = linearLayoutArr;
    }

    public final void setValues$app_normalRelease(TextView[] textViewArr) {
        Intrinsics.checkNotNullParameter(textViewArr, "<set-?>");
        this.values = textViewArr;
    }
}
