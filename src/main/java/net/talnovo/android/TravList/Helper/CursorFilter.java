/*
 * Adapts a cursor source to Android's Filter. performFiltering runs the source's query on the
 * filter's worker thread. publishResults then hands the new cursor back to the source on the UI
 * thread, so the query never blocks the UI.
 */
package net.talnovo.android.TravList.Helper;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    interface CursorSource {
        Cursor runQuery(CharSequence cs);
        CharSequence convertToString(Cursor cursor);
        Cursor getCursor();
        void changeCursor(Cursor cursor);
    }

    CursorSource source;

    CursorFilter(CursorSource source) {
        this.source = source;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return source.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = source.runQuery(constraint);

        FilterResults results = new FilterResults();
        // A null cursor still yields a valid result, with a count of 0 and null values.
        if (cursor != null) {
            results.count = cursor.getCount();
        } else {
            results.count = 0;
            cursor = null;
        }
        results.values = cursor;

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = source.getCursor();

        // A null result keeps the current cursor, and the cursor already held is not set again.
        if (results.values != null && results.values != oldCursor) {
            source.changeCursor( (Cursor) results.values);
        }
    }
}
