/*
 * Callback that receives updated flight segments together with an error string.
 */
package net.talnovo.android.TravList.trips.alerts;

import java.util.ArrayList;

import net.talnovo.android.TravList.Models.FlightSegment;

public interface FlightListener {
    public void onFlightsUpdated(ArrayList<FlightSegment> flights, String error);
}
