package net.talnovo.android.TravList.AddTrip.listeners;

/**
 * <p>
 *     Interface to deal with actions.
 * </p>
 *
 */
public interface ActionListener {
    /**
     * Called when the airline field is tapped, to pick an airline.
     */
    public void onAirlineClicked();
}
