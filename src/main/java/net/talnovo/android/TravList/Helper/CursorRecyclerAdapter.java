/*
 * Binds RecyclerView rows to the rows of a database cursor, which must have a "guid" column used
 * for item ids. The adapter holds one cursor and a validity flag. initCursor and swapCursor
 * register two observers on the cursor, and the data-set observer flips the flag and notifies the
 * RecyclerView when the cursor is refreshed or invalidated. Subclasses implement bindViewHolder,
 * which gets the cursor already moved to the row being bound. Filtering goes through a
 * CursorFilter, built on first use, that receives this adapter as its cursor source.
 */
package net.talnovo.android.TravList.Helper;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements Filterable,
        CursorFilter.CursorSource {

    /**
     * False when there is no cursor or the last data-set callback was an invalidation;
     * getItemCount then reports 0, so the RecyclerView asks for no rows.
     */
    private boolean cursorValid;

    private CursorRecyclerAdapter<VH>.ContentChangeObserver contentObserver;
    private DataSetObserver dataSetObserver;

    private Cursor cursor;
    /**
     * Index of the "guid" column in the current cursor, looked up again on every swap, or -1 while
     * there is no cursor.
     */
    private int guidColumnIndex;

    private CursorFilter filter;

    private FilterQueryProvider filterQueryProvider;

    public CursorRecyclerAdapter(Cursor c) {
        initCursor(c);
    }

    @Override
    public int getItemCount() {
        if (cursorValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        if (filterQueryProvider != null) {
            return filterQueryProvider.runQuery(constraint);
        }

        return cursor;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // One cursor serves every row, so it is positioned just before each bind; subclasses must
        // read it inside bindViewHolder, since later binds move it.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindViewHolder(viewHolder, cursor);
    }

    public abstract void bindViewHolder(VH viewHolder, Cursor cursor);

    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        this.filterQueryProvider = filterQueryProvider;
    }

    @Override
    public long getItemId(int position) {
        if (cursorValid && cursor != null) {
            if (cursor.moveToPosition(position)) {
                // Ids are the row's "guid" value read as a long; an absent or invalid cursor, or a
                // position it can't reach, yields 0.
                return cursor.getLong(guidColumnIndex);
            }
        }
        return 0;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Unlike swapCursor, this closes the replaced cursor; passing the current cursor again
        // makes swapCursor return null, so nothing is closed.
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    void initCursor(Cursor c) {
        final boolean cursorPresent = c != null;
        cursor = c;
        cursorValid = cursorPresent;
        guidColumnIndex = cursorPresent ? c.getColumnIndexOrThrow("guid") : -1;

        contentObserver = new CursorRecyclerAdapter.ContentChangeObserver();
        dataSetObserver = new CursorRecyclerAdapter.DataChangeObserver();

        if (cursorPresent) {
            if (contentObserver != null) {
                c.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                c.registerDataSetObserver(dataSetObserver);
            }
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // The same cursor, or null when there already is none, changes nothing and returns null,
        // leaving observers and notifications untouched.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        // Read before the field changes: a valid old cursor of 12 rows gives 12, while an
        // invalidated one gives 0 because nothing was being shown.
        int oldCount = getItemCount();
        if (oldCursor != null) {
            if (contentObserver != null) {
                oldCursor.unregisterContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (contentObserver != null) {
                newCursor.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            // getColumnIndexOrThrow throws if the new cursor has no "guid" column; otherwise the
            // whole data set is reported changed rather than as ranges.
            guidColumnIndex = newCursor.getColumnIndexOrThrow("guid");
            cursorValid = true;
            notifyDataSetChanged();
        } else {
            guidColumnIndex = -1;
            cursorValid = false;
            // The rows shown before the swap are the ones removed.
            notifyItemRangeRemoved(0, oldCount);
        }
        return oldCursor;
    }

    /**
     * Called from the content observer on the handler of the thread that built the adapter; it
     * does nothing unless a subclass overrides it.
     */
    protected void onContentChanged() {
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CursorFilter(this);
        }
        return filter;
    }

    private class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // new Handler() binds to the calling thread's Looper, so the adapter must be
            // constructed on a thread that has one.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private class DataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // A refreshed cursor is usable again, so the flag is restored before the full redraw
            // reads getItemCount.
            cursorValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // The count is read while the rows are still reported, so all of them are removed.
            int count = getItemCount();
            cursorValid = false;
            notifyItemRangeRemoved(0, count);
        }
    }
}
