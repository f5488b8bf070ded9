/*
 * Lists the ImageCaption entries read from the JSON array under "image".
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageGallery implements Serializable {

    @SerializedName
    (value = "image")
    private ArrayList<ImageCaption> images;

    public ArrayList<ImageCaption> getImages() {
        return images;
    }

    /**
     * Returns the same list as getImages, so edits through either are shared.
     */
    public ArrayList<ImageCaption> getItems() {
        return images;
    }
}
