/*
 * Lists the slide images read from the "image" array, each an Icon carrying one URL.
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Slideshow implements Serializable {

    @SerializedName
    (value = "image")
    private ArrayList<Icon> images;

    public ArrayList<Icon> getImages() {
        return images;
    }

    /**
     * Returns the same list as getImages.
     */
    public ArrayList<Icon> getItems() {
        return images;
    }
}
