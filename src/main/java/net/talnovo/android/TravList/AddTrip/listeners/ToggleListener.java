package net.talnovo.android.TravList.AddTrip.listeners;

/**
 * Interface used to announce changes in toggles.
 *
 */
public interface ToggleListener {
    /**
     * Method called once a toggle is clicked.
     * @param isChecked Current state of the toggle.
     */
    void onChecked(boolean isChecked);
}
