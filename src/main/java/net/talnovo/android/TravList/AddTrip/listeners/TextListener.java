package net.talnovo.android.TravList.AddTrip.listeners;

/**
 * <p>
 *     Interface used to notify text changes
 *     by means of callbacks.
 * </p>
 *
 */

public interface TextListener {
    /**
     * Method called once the text changes
     * @param text The text being sent.
     */
    public void onTextChanged(String text);
}
