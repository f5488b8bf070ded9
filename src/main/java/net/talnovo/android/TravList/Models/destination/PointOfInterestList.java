/*
 * Holds the points of interest Gson reads from the "entry" array.
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PointOfInterestList implements Serializable {
    @SerializedName
    (value = "entry")
    private ArrayList<PointOfInterest> entries;

    public ArrayList<PointOfInterest> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<PointOfInterest> entries) {
        this.entries = entries;
    }

    /**
     * getItems and setItems are aliases of getEntries and setEntries over one field, so either
     * pair sees the same list.
     */
    public ArrayList<PointOfInterest> getItems() {
        return entries;
    }

    public void setItems(ArrayList<PointOfInterest> items) {
        this.entries = items;
    }
}
