package net.talnovo.android.TravList.POI.callbacks;

import net.talnovo.android.TravList.Models.destination.Section;

/**
 * Communication Interface for the options rail
 */
public interface PoiOptionCallback {
    /**
     * A specific section row was tapped.
     */
    void onOptionSelected(Section option);

    /**
     * The leading "all" row was tapped.
     */
    void onAllSelected();
}
