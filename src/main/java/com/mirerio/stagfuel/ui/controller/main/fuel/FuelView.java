/*
 * Styles the fuel screen each time render runs. It loads three on and three off pictures from a
 * PictureCache into a StatusBarView, works out that bar's aspect ratio and sizes it. It then
 * applies a typeface from the app assets to six value text fields. Child views come through
 * findCachedView, which stores each view it finds in viewCache by id.
 */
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

import app.handler.PictureCache;

import java.util.LinkedHashMap;

import app.mvp.BaseView;

import kotlin.jvm.internal.Intrinsics;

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
        StatusBarView statusBarView = (StatusBarView) findCachedView(R.id.statusBar);
        String[] onNames = {"gps", "bluetooth", "sterownik"};
        String[] offNames = {"gps_inactive", "bluetooth_inactive", "sterownik_inactive"};
        Context context = getContext();
        // The application context must be a MainApplication, or this cast throws
        // ClassCastException.
        PictureCache pictureCache = ((MainApplication) context.getApplicationContext()).getApplicationComponent().pictureCacheProvider.get();
        // Index i pairs onNames[i] with offNames[i], so slot 0 is gps, 1 bluetooth and 2
        // sterownik; each render replaces both arrays.
        statusBarView.segmentsOn = new Picture[3];
        statusBarView.segmentsOff = new Picture[3];
        int length = 3;
        for (int i = 0; i < length; i++) {
            statusBarView.segmentsOn[i] = pictureCache.getPicture(onNames[i]);
            statusBarView.segmentsOff[i] = pictureCache.getPicture(offNames[i]);
        }
        // A new array, so all three flags are false again after every render.
        statusBarView.segments = new boolean[3];
        measure: {
            try {
                // Integer arithmetic: a first picture 40 wide and 30 high gives 40 * 3 / 30 = 4. A
                // null first picture or a zero height throws, and the catch clears segmentsOn and
                // skips measureBitmap through break measure.
                int width = statusBarView.segmentsOn[0].getWidth();
                Picture[] pictureArr = statusBarView.segmentsOn;
                statusBarView.aspectRatio = (width * pictureArr.length) / pictureArr[0].getHeight();
            } catch (Exception unused) {
                statusBarView.segmentsOn = null;
                break measure;
            }
            // Reached only when the ratio was computed, and passes the bar's current width and
            // height.
            statusBarView.measureBitmap(statusBarView.getWidth(), statusBarView.getHeight());
        }
        StringBuilder path = new StringBuilder();
        path.append("fonts/");
        path.append(this.fontFileName);
        // This builds fonts/Lato-Heavy.ttf, and typeface throws if that asset is missing.
        // Each value field below must exist, because its lookup result is used without a null
        // check.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), path.toString());
        ((AppCompatTextView) findCachedView(R.id.averageValueTextView)).setTypeface(typeface);
        ((AppCompatTextView) findCachedView(R.id.currentValueTextView)).setTypeface(typeface);
        ((AppCompatTextView) findCachedView(R.id.dailyValueTextView)).setTypeface(typeface);
        ((AppCompatTextView) findCachedView(R.id.refuelValueTextView)).setTypeface(typeface);
        ((AppCompatTextView) findCachedView(R.id.totalValueTextView)).setTypeface(typeface);
        ((AppCompatTextView) findCachedView(R.id.speedValueTextView)).setTypeface(typeface);
    }

    /**
     * Looks in viewCache before calling findViewById, and stores only views that were found, so a
     * null result is searched for again on the next call.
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
