package app.suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;

import h.o0_2;

/**
 * Filter that fetches suggestion cursors for the adapter it was given. The adapter is cast to o0_2
 * and f0.a_2 in the methods below, so it must be both.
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
        return ((o0_2)adapter).h((Cursor) result);
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        var adapter = (o0_2)this.adapter;
        String query;
        // A null constraint becomes an empty query instead of being passed on.
        if (constraint == null) {
            query = "";
        } else {
            adapter.getClass();
            query = constraint.toString();
        }
        Cursor cursor = null;
        // The query only runs while view n and its window are both visible. Otherwise the result
        // is empty.
        if ((adapter.n.getVisibility() == View.VISIBLE) && (adapter.n.getWindowVisibility() == View.VISIBLE)) {
            try {
                cursor = adapter.l(adapter.o, query);
                // Counting here, on the filtering thread, keeps any cost or failure of the count
                // inside the try.
                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }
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
        Cursor oldCursor = ((f0.a_2)adapter).e;

        if (results.values != null) {
            Cursor newCursor = (Cursor)results.values;
            if (newCursor != oldCursor)
                ((o0_2)adapter).g(newCursor);
        }
    }
}
