package net.talnovo.android.TravList.AddTrip.listeners;

/**
 * <p>
 *     Interface to reflect flag changes in list items.
 * </p>
 *
 */
public interface FlagListener {
    /**
     * Called once a flag is checked from the list
     * @param isChecked Current flag status.
     */
    public void onFlagChanged(boolean isChecked);
}
