package app.suggest;

import android.content.Context;
import android.view.LayoutInflater;

import app.suggest.a_2;

/**
 * Both layout fields start from the same layout id. The inflater comes from the context given
 * here.
 */
public abstract class CursorInflaterAdapter extends a_2 {

    public final int nameLayout;

    public final int layoutCopy;
    public final LayoutInflater inflater;

    @Deprecated
    public CursorInflaterAdapter(Context context, int nameLayout) {
        super(context);

        this.nameLayout = nameLayout;
        this.layoutCopy = nameLayout;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
