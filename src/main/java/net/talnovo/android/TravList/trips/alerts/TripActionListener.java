/*
 * Callbacks for taps on a trip, its options, its attractions and its saved attractions.
 */
package net.talnovo.android.TravList.trips.alerts;

import net.talnovo.android.TravList.Models.Trip;

public interface TripActionListener {
    public void onTripClick(Trip trip, int index);

    public void onTripOptionsClick(Trip trip);

    public void onAttractionsClick(Trip trip);

    public void onSavedAttractionsClick(Trip trip);
}
