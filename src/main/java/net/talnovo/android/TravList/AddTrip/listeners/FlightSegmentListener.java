package net.talnovo.android.TravList.AddTrip.listeners;

import net.talnovo.android.TravList.Models.FlightSegment;

/**
 * <p>
 *     Listener notified when a flight segment is selected.
 * </p>
 *
 */

public interface FlightSegmentListener {

    /**
     * Called with the segment the user picked from a list.
     */
    void onSegmentSelected(FlightSegment segment);
}
