package net.talnovo.android.TravList.AddTrip.listeners;

/**
 * <p>
 *     Interface to deal with actions.
 * </p>
 *
 */
public interface ActionListener {
    /**
     * Callback meant to be called once the action completes.
     */
    public void onComplete();
}
