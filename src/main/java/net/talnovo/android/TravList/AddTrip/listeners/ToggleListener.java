package net.talnovo.android.TravList.AddTrip.listeners;

/**
 * Interface used to announce taps on an airport field.
 *
 */
public interface ToggleListener {
    /**
     * Method called once an airport field is clicked.
     * @param isDeparture Whether it is the departure airport field.
     */
    void onAirportFieldClicked(boolean isDeparture);
}
