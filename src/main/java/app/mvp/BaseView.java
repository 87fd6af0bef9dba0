/*
 * Base ConstraintLayout for views that hold a reference to their presenter, with subclasses
 * supplying render. setPresenter and set both store the same field, and getPresenter returns it,
 * which is null until one of them has run.
 */
package app.mvp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseView extends ConstraintLayout {

    public Presenter<?> presenter;

    /**
     * The two constructors mirror the platform ones used for inflation, one without and one with a
     * default style attribute.
     */
    public BaseView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses implement this; PresenterController calls it after inflating the view.
     */
    public abstract void render();

    public final void setPresenter(Presenter<?> presenter) {
        this.presenter = presenter;
    }

    public final Presenter<?> getPresenter() {
        return presenter;
    }

    public final void set(Presenter<?> presenter) {
        this.presenter = presenter;
    }
}
