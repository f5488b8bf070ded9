/*
 * One entry of a point of interest's meta list: a type string with untyped content.
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetaEntry implements Serializable{

    @SerializedName
    (value = "type")
    String type;

    /**
     * As an Object, this is filled by Gson with a String, Double, Boolean, List or Map, depending
     * on the JSON value.
     */
    @SerializedName
    (value = "content")
    Object content;

    public String getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }
}
