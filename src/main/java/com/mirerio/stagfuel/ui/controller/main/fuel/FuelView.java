package com.mirerio.stagfuel.ui.controller.main.fuel;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.view.StatusBarView;

import app.di.AppComponent;

import app.handler.PictureCache;

import java.util.LinkedHashMap;

import app.mvp.BaseView;

import kotlin.jvm.internal.Intrinsics;

/**
 * On render, this loads the status bar's three segment pictures and applies one typeface to the
 * six value fields.
 */
public final class FuelView extends BaseView {
    public final LinkedHashMap viewCache;
    public final String fontFileName = "Lato-Heavy.ttf";

    public FuelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
    }

    @Override
    public final void render() {
        StatusBarView statusBarView = (StatusBarView) findCachedViewById(R.id.statusBar);
        // Both arrays use the same order, so index i pairs a segment's on picture with its off
        // picture.
        String[] strArr = {"gps", "bluetooth", "sterownik"};
        String[] strArr2 = {"gps_inactive", "bluetooth_inactive", "sterownik_inactive"};
        Context context = getContext();
        // The application context must be a MainApplication, or this cast fails.
        PictureCache pictureCache = ((AppComponent) ((MainApplication) context.getApplicationContext()).getApplicationComponent()).pictureCacheProvider.get();
        statusBarView.segmentsOn = new Picture[3];
        statusBarView.segmentsOff = new Picture[3];
        int length = 3;
        for (int i = 0; i < length; i++) {
            statusBarView.segmentsOn[i] = pictureCache.getPicture(strArr[i]);
            statusBarView.segmentsOff[i] = pictureCache.getPicture(strArr2[i]);
        }
        statusBarView.segments = new boolean[3];
        measure: {
            try {
                int width = statusBarView.segmentsOn[0].getWidth();
                Picture[] pictureArr = statusBarView.segmentsOn;
                // This is integer arithmetic and truncates. Pictures 40 wide and 30 high give
                // 40*3/30 = 4, and 25 wide gives 75/30 = 2.
                statusBarView.aspectRatio = (width * pictureArr.length) / pictureArr[0].getHeight();
            } catch (Exception unused) {
                statusBarView.segmentsOn = null;
                break measure;
            }
            statusBarView.measureBitmap(statusBarView.getWidth(), statusBarView.getHeight());
        }
        StringBuilder sb = new StringBuilder();
        sb.append("fonts/");
        sb.append(this.fontFileName);
        // This builds fonts/Lato-Heavy.ttf, and createFromAsset throws if that asset is missing.
        // Each value field below must exist, because its lookup result is used without a null
        // check.
        Typeface createFromAsset = Typeface.createFromAsset(getContext().getAssets(), sb.toString());
        ((AppCompatTextView) findCachedViewById(R.id.averageValueTextView)).setTypeface(createFromAsset);
        ((AppCompatTextView) findCachedViewById(R.id.currentValueTextView)).setTypeface(createFromAsset);
        ((AppCompatTextView) findCachedViewById(R.id.dailyValueTextView)).setTypeface(createFromAsset);
        ((AppCompatTextView) findCachedViewById(R.id.refuelValueTextView)).setTypeface(createFromAsset);
        ((AppCompatTextView) findCachedViewById(R.id.totalValueTextView)).setTypeface(createFromAsset);
        ((AppCompatTextView) findCachedViewById(R.id.speedValueTextView)).setTypeface(createFromAsset);
    }

    public final View findCachedViewById(int i) {
        LinkedHashMap map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(Integer.valueOf(i), view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
