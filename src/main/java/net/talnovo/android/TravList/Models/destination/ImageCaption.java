/*
 * Holds the text Gson reads from a "content" key; ImageGallery keeps a list of these.
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageCaption implements Serializable{

    @SerializedName
    (value = "content")
    private String content;

    public String getContent() {
        return content;
    }

}
