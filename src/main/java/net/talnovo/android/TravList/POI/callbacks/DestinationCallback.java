package net.talnovo.android.TravList.POI.callbacks;

import net.talnovo.android.TravList.Models.destination.PointOfInterest;

/**
 * Callback interface from adapter to the activity
 */
public interface DestinationCallback {

    /**
     * Called when a point of interest summary is chosen.
     */
    public void onSummarySelected(PointOfInterest pointOfInterest);

    /**
     * The description header was expanded or collapsed.
     */
    public void onDescriptionToggled();
}
