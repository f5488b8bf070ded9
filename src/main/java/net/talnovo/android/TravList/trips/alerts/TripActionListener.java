package net.talnovo.android.TravList.trips.alerts;

import net.talnovo.android.TravList.Models.Trip;

public interface TripActionListener {
    public void onTripChanged(Trip trip, int index);

    public void onTripEdit(Trip trip);

    public void onTripDelete(Trip trip);

    public void onTripShare(Trip trip);
}
