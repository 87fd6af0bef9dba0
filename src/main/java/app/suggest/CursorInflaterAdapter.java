/*
 * Base for cursor adapters that inflate rows from one layout; it starts with no cursor and keeps
 * the layout id in two fields along with the system LayoutInflater.
 */
package app.suggest;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class CursorInflaterAdapter extends CursorAdapter {

    public final int nameLayout;

    public final int layoutCopy;
    public final LayoutInflater inflater;

    @Deprecated
    public CursorInflaterAdapter(Context context, int nameLayout) {
        super(context, null);

        this.nameLayout = nameLayout;
        this.layoutCopy = nameLayout;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
