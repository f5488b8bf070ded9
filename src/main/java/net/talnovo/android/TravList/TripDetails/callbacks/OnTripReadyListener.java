package net.talnovo.android.TravList.TripDetails.callbacks;

import java.util.ArrayList;

import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;

/**
 * Called once trip data, its flight segments and the related service are available.
 */
public interface OnTripReadyListener {
    public void onTripReady(Trip trip, ArrayList<FlightSegment> flightSegments, TripService service);
}
