package app.suggest;

import android.database.Cursor;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Filter that fetches suggestion cursors for the adapter it was given. The adapter is cast to
 * CursorAdapter in the methods below, so it must be one.
 */
public final class SuggestionFilter extends android.widget.Filter {

    public interface SuggestionOwner {
    }
    public final SuggestionOwner adapter;
    public SuggestionFilter(SuggestionOwner adapter) {
        this.adapter = adapter;
    }

    @Override
    public final CharSequence convertResultToString(Object result) {
        return ((CursorAdapter)adapter).convertToString((Cursor) result);
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        // The adapter's query runs only while its search view and window are both visible; a
        // null constraint becomes an empty query, and a failing query gives an empty result.
        Cursor cursor = ((CursorAdapter)this.adapter).runQueryOnBackgroundThread(constraint);
        FilterResults filterResults = new FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        // A null result leaves the current cursor in place. Getting the same cursor back again
        // does not swap it in twice.
        Cursor oldCursor = ((CursorAdapter)adapter).getCursor();

        if (results.values != null) {
            Cursor newCursor = (Cursor)results.values;
            if (newCursor != oldCursor)
                ((CursorAdapter)adapter).changeCursor(newCursor);
        }
    }
}
