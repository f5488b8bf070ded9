/*
 * Callbacks for tapping a trip's service at a position or for adding a service.
 */
package net.talnovo.android.TravList.trips.alerts;

import net.talnovo.android.TravList.Models.Trip;

public interface TripListener {
    void onServiceClick(int position, Trip trip);

    void onAddServiceClick(Trip trip);
}
