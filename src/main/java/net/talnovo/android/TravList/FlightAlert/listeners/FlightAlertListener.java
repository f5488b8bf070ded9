package net.talnovo.android.TravList.FlightAlert.listeners;

import java.util.Collection;

import net.talnovo.android.TravList.Models.FlightAlert;

/**
 * Opens the alerts of a tapped segment, given with its row position and its guid.
 */
public interface FlightAlertListener {
    void onSegmentAlertsClick(Collection<FlightAlert> flightAlerts, int position, String segmentGuid);
}
