package net.talnovo.android.TravList.AddTrip.listeners;

/**
 * <p>
 *     Interface used to notify a tap on
 *     the flight direction header.
 * </p>
 *
 */

public interface TextListener {
    /**
     * Method called once the direction header is tapped
     * @param text The text being sent.
     */
    public void onDirectionClicked(String text);
}
