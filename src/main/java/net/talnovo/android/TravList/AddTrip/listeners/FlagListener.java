package net.talnovo.android.TravList.AddTrip.listeners;

/**
 * <p>
 *     Interface to announce taps on a date field.
 * </p>
 *
 */
public interface FlagListener {
    /**
     * Called once a date field is clicked
     * @param isDateOnly Whether only a date, without hours, is asked for.
     */
    public void onDateFieldClicked(boolean isDateOnly);
}
