package net.talnovo.android.TravList.trips.alerts;

import net.talnovo.android.TravList.Models.Trip;

public interface TripListener {
    void onTripClicked(int position, Trip trip);

    void onTripSelected(Trip trip);
}
