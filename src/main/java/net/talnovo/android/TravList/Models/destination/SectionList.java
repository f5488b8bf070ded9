/*
 * Holds the sections Gson reads from the "section" array; getSections returns the list itself, so
 * edits to it change this object.
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionList implements Serializable {
    @SerializedName
            (value = "section")
    private ArrayList<Section> sections;

    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }
}
