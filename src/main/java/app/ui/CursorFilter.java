package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.Filter;

public class CursorFilter extends Filter {
    /** * The owner of the filter. */
    public FilterOwner owner;
    /** * Marker for the object that owns the filter. */
    public interface FilterOwner {}
    /** * Creates a new instance of {@code CursorFilter}. * * @param owner the owner of this filter */
    public CursorFilter(FilterOwner owner) {
        this.owner = owner;
    }
    /** * Returns a customized string representation of the specified cursor. * * @param cursor the inspected cursor * @return the string descriptor of the cursor */
    public CharSequence convertResultToString(Object cursor) {
        // The owner must also be a ListCursorAdapter, or this cast throws ClassCastException.
        return ((ListCursorAdapter)owner).convertToString((Cursor)cursor);
    }
    /** * Creates a new instance of {@code FilterResults} and returns the cursor and its count associated with the specified * filter. * * @param filter the filter * @return the new instance of {@code FilterResults} */
    public FilterResults performFiltering(CharSequence filter) {
        Cursor cursor = null;

        String b = filter == null ? "" : filter.toString();
        // Only query while the owner's view is actually shown
        if(((ListCursorAdapter)owner).view.getVisibility() != View.VISIBLE || ((ListCursorAdapter)owner).view.getWindowVisibility() != View.VISIBLE)
        {
            return new FilterResults();
        }
        try {
            // A null filter is passed as an empty string, and at most 50 rows are asked for.
            cursor = ((ListCursorAdapter)owner).queryCursor(((ListCursorAdapter)owner).callback, b, 50);

            if (cursor != null) {
                // Forces the query to run here on the filter thread, so a failure is caught below
                // rather than surfacing later.
                cursor.getCount();
            }
        } catch (RuntimeException re) {
            // Any runtime failure of the query is reported as an empty result instead of being
            // thrown to the caller.
            cursor = null;
        }

        FilterResults r = new FilterResults();
        if (cursor != null) {
            r.count = cursor.getCount();
            r.values = cursor;
        } else {
            r.count = 0;
            r.values = null;
        }
        return r;
    }
    /** * Invoked in the UI thread to publish the filtering results to the live object. * * @param filter the filter * @param results the {@code FilterResults} object */
    public void publishResults(CharSequence filter, FilterResults results) {
        // Requires the owner to also be a CursorHolder.
        Cursor oldCursor = ((CursorHolder)owner).events;
        // A null result or the same cursor already held is ignored, so the current cursor stays in
        // place.
        if (results.values != null && results.values != oldCursor) {
            Cursor newCursor = (Cursor)results.values;

            ((ListCursorAdapter)owner).pinEventMarkers(newCursor);
        }
    }
}
