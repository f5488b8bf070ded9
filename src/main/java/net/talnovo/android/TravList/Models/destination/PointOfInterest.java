/*
 * A place within a section. Gson fills its title, description, image gallery, location, id, meta
 * entries, section name and section icon from JSON. count and label carry no JSON key annotation
 * and are set only through setters. sectionName and sectionIcon can come from JSON and can also be
 * overwritten by their setters.
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PointOfInterest implements Serializable {

    @SerializedName
    (value = "title")
    private String title;

    @SerializedName
    (value = "description")
    private String description;

    @SerializedName
    (value = "images")
    private ImageGallery images;

    /**
     * Matched case-sensitively, so the key must be "Location" with a capital L.
     */
    @SerializedName
    (value = "Location")
    private net.talnovo.android.TravList.Models.Coordinates location;

    @SerializedName
    (value = "id")
    private int id;

    @SerializedName
    (value = "meta")
    ArrayList<MetaEntry> meta;

    @SerializedName
    (value = "sectionName")
    String sectionName;


    /**
     * An int, so a missing key leaves it 0 rather than null.
     */
    @SerializedName
    (value = "sectionIcon")
    int sectionIcon;


    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSectionIcon(int sectionIcon) {
        this.sectionIcon = sectionIcon;
    }

    /**
     * Defaults to 0 until setCount is called.
     */
    private int count;

    String label;


    public int getSectionIcon() {
        return sectionIcon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public net.talnovo.android.TravList.Models.Coordinates getLocation() {
        return location;
    }

    public int getCount() {
        return count;
    }

    public ImageGallery getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<MetaEntry> getMeta() {
        return meta;
    }
}
