/*
 * Loads trips off the main thread for one of three tabs: setType switches the tab and flags a
 * change so the loader reloads, and loadInBackground maps the tab to one DatabaseHelper query.
 */
package net.talnovo.android.TravList.trips.adapters;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Trip;

/**
 * Loads the trips of one tab of the trips screen: 0 = past, 1 = upcoming, 2 = shared.
 */
public class TripsLoader extends AsyncTaskLoader<List<Trip>> {

    /**
     * Read on the loader thread in loadInBackground: 0 gives past trips, 2 shared trips, and any
     * other value, 1 among them, upcoming non-shared trips.
     */
    private int type;

    public TripsLoader(Context context, int type) {
        super(context);
        this.type = type;
    }

    /**
     * Switches the tab and loads its trips again.
     */
    public void setType(int type) {
        this.type = type;
        // If the loader is started, this forces a load at once; otherwise the change is kept and
        // picked up by onStartLoading.
        onContentChanged();
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    public List<Trip> loadInBackground() {
        List<Trip> trips;
        switch (type) {
            case 0:
                trips = DatabaseHelper.getInstance().getPastNonSharedTrips();
                break;
            case 2:
                trips = DatabaseHelper.getInstance().getSharedTripsOrdered();
                break;
            default:
                trips = DatabaseHelper.getInstance().getUpcomingNonSharedTrips();
                break;
        }
        // A null result from the helper becomes an empty list, so callers never get null.
        return trips != null ? trips : new ArrayList<Trip>();
    }
}
