/*
 * One section of a destination: Gson reads its name, description, image, iso string and points of
 * interest, while selected and index are set only in code. setName can replace the name read from
 * JSON.
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Section implements Serializable {

    @SerializedName
    (value = "name")
    private String name;

    @SerializedName
    (value = "description")
    private String description;

    @SerializedName
    (value = "image")
    private String image;

    @SerializedName
    (value = "pointsofinterest")
    private PointOfInterestList pointsOfInterest;

    @SerializedName
    (value = "iso")
    private String iso;

    /**
     * Has a setter but no getter; being package-private, it can be read directly by classes in
     * this package.
     */
    boolean selected;
    /**
     * Defaults to 0 until setIndex is called.
     */
    private int index;

    public PointOfInterestList getPointsOfInterest() {
        return pointsOfInterest;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIso() {
        return iso;
    }
}
