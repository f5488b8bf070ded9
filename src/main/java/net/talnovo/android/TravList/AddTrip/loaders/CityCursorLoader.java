/*
 * Loads a database Cursor off the main thread for a search list, with the query chosen by the
 * integer list type given at construction. Each result passes through swapCursor, which keeps the
 * newest cursor, delivers it only while started and closes the one it replaces. A cancelled
 * result, or one arriving after reset, is closed at once. From the first onStartLoading until
 * onReset, a CitiesUpdateReceiver stays registered for the "citiesUpdated" action.
 */
package net.talnovo.android.TravList.AddTrip.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;

import net.talnovo.android.TravList.AddTrip.receivers.CitiesUpdateReceiver;
import net.talnovo.android.TravList.Database.DatabaseHelper;

/**
 * Loader for generic search selector
 * lists using AsyncTaskLoader, queried by list type.
 *
 */

public class CityCursorLoader extends AsyncTaskLoader {

    /**
     * The last cursor kept by swapCursor; it is closed when replaced or on reset.
     */
    private Cursor cursor;
    private CitiesUpdateReceiver receiver;
    private int listType;

    public CityCursorLoader(Context context, int listType) {
        super(context);
        this.listType = listType;
    }


    /**
     * Every query passes an empty search string. An unknown type falls back to city names, so type
     * 9 loads the same as type 0.
     */
    private Cursor queryCursor()
    {

        //Picks the database query matching the list type
        switch (listType){
            case 0:
                return DatabaseHelper.getInstance().searchCityNames("");
            case 1:
                return DatabaseHelper.getInstance().searchSuppliersByNameOrCode("");
            case 2:
                return DatabaseHelper.getInstance().searchAirports("");
            case 3:
                return DatabaseHelper.getInstance().searchSuppliersByType("", "carRental");
            case 4:
                return DatabaseHelper.getInstance().searchSuppliersByType("", "transfer");
            case 5:
                return DatabaseHelper.getInstance().searchCurrencyRates("");
            default:
                return DatabaseHelper.getInstance().searchCityNames("");
        }
    }

    private void closeCursor(Cursor cursor)
    {
        if (cursor != null)
            cursor.close();
    }

    public Cursor loadCursor()
    {
        return queryCursor();
    }

    /**
     * The old cursor is closed only after the new one is delivered, and not when the same instance
     * comes back, as it does when onStartLoading re-delivers the cached cursor.
     */
    public void swapCursor(Cursor cursor){
        if (isReset())
        {
            closeCursor(cursor);
            return;
        }

        Cursor oldCursor = this.cursor;

        this.cursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor!=cursor)
            closeCursor(oldCursor);
    }

    public void onCancelCursor(Cursor cursor)
    {
        super.onCanceled(cursor);
        closeCursor(cursor);
    }

    @Override
    public void deliverResult(Object data) {
        swapCursor((Cursor)data);
    }

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public void onCanceled(Object data) {
        onCancelCursor((Cursor) data);
    }

    @Override
    protected void onReset() {

        //Stops this loader
        onStopLoading();

        if (cursor != null){
            closeCursor(cursor);
            cursor = null;
        }

        if (receiver != null){
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null){
            swapCursor(cursor);
        }
        // Registered at most once, because onReset unregisters it and sets it to null so that a
        // later start registers it again.
        if (receiver == null){
            receiver = new CitiesUpdateReceiver(this);
            getContext().registerReceiver(receiver, new IntentFilter("citiesUpdated"));
        }

        // A new load runs on first start or after a flagged content change; otherwise the cached
        // cursor delivered above is reused.
        if(takeContentChanged() || cursor == null)
            forceLoad();
    }

    /**
     * Stops the current loading task calling for cancelLoad().
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
