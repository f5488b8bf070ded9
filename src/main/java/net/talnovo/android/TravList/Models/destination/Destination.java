/*
 * Root of a destination as Gson reads it: description, icon, sections nesting points of interest,
 * facts, slideshow and name, exposed only through getters. A key missing from the JSON leaves its
 * field null.
 */
package net.talnovo.android.TravList.Models.destination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Destination implements Serializable {


    @SerializedName
    (value = "description")
    private String description;
    @SerializedName
    (value = "icon")
    private Icon icon;
    @SerializedName
    (value = "sections")
    private SectionList sections;
    @SerializedName
    (value = "facts")
    private net.talnovo.android.TravList.Models.CityInfo facts;
    @SerializedName
    (value = "slideshow")
    private Slideshow slideshow;
    /**
     * The key is matched case-sensitively, so only "Name" with a capital N fills this field.
     */
    @SerializedName
    (value = "Name")
    private String name;

    public SectionList getSections() {
        return sections;
    }

    public String getDescription() {
        return description;
    }

    public Icon getIcon() {
        return icon;
    }

    public net.talnovo.android.TravList.Models.CityInfo getFacts() {
        return facts;
    }

    public String getName() {
        return name;
    }

    public Slideshow getSlideshow() {
        return slideshow;
    }
}
