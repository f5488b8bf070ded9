package net.talnovo.android.TravList.FlightAlert.listeners;

import java.util.Collection;

import net.talnovo.android.TravList.Models.FlightAlert;

/**
 * Callback for delivering loaded flight alerts along with a result code and message.
 */
public interface FlightAlertListener {
    void onAlertsLoaded(Collection<FlightAlert> flightAlerts, int code, String message);
}
