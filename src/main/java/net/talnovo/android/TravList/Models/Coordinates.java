/*
 * Holds a latitude and longitude pair read by Gson from the "lat" and "lon" keys, offers two
 * getter names for each value, and can turn the pair into an Android Location.
 */
package net.talnovo.android.TravList.Models;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coordinates implements Serializable {

    @SerializedName("lat")
    double lat;
    @SerializedName("lon")
    double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getLatitude() {
        return getLat();
    }

    public double getLongitude() {
        return getLon();
    }

    /**
     * The "Location" object holds lat and lon itself, so its coordinates are this object.
     */
    public Coordinates getCoordinates() {
        return this;
    }

    /**
     * Makes a new Location on each call with only latitude and longitude set; other Location
     * fields keep their defaults, and later changes to it leave this object untouched.
     */
    public Location toLocation() {
        Location location = new Location("");
        location.setLongitude(lon);
        location.setLatitude(lat);
        return location;
    }

}
