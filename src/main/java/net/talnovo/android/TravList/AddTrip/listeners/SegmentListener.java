package net.talnovo.android.TravList.AddTrip.listeners;

import net.talnovo.android.TravList.Models.FlightSegment;

/**
 * <p>
 *     Interface used to notify of changes to
 *     flight segments in a list.
 * </p>
 *
 */
public interface SegmentListener {

    /**
     * Called once segment is selected.
     * @param index Index of segment in list.
     * @param segment Flight segment to send.
     */
    public void onSegmentClicked(int index, FlightSegment segment);

    /**
     * Called once segment is removed from list.
     * @param index Index of segment in list.
     */
    public void onSegmentRemoved(int index);

}
