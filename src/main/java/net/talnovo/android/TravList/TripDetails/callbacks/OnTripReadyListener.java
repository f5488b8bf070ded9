package net.talnovo.android.TravList.TripDetails.callbacks;

import java.util.ArrayList;

import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;

/**
 * Called when the add-segment row of a flight is tapped, with the trip, its flight segments and the
 * flight service.
 */
public interface OnTripReadyListener {
    public void onAddSegmentClicked(Trip trip, ArrayList<FlightSegment> flightSegments, TripService service);
}
