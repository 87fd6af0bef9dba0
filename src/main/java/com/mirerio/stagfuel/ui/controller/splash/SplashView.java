/*
 * A BaseView whose render step draws nothing. Its constructor rejects a null context and passes
 * the attributes on to BaseView with a third argument of zero.
 */
package com.mirerio.stagfuel.ui.controller.splash;

import android.content.Context;
import android.util.AttributeSet;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import app.mvp.BaseView;

public final class SplashView extends BaseView {

    public SplashView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        new LinkedHashMap();
    }

    @Override // app.mvp.BaseView
    public final void render() {
    }
}
