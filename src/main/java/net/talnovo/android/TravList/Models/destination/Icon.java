/*
 * Wraps one image URL read from the "url" key; Slideshow reuses it for each slide.
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Icon implements Serializable {

    @SerializedName
    (value = "url")
    String url;

    public String getUrl() {
        return url;
    }

}
