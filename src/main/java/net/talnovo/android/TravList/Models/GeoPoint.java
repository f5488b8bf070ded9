package net.talnovo.android.TravList.Models;

import java.io.Serializable;

/**
 * A map point handed to AppUtils.openMap, with latitude and longitude kept as the decimal text the
 * callers build (for example "44.43").
 */
public class GeoPoint implements Serializable {

    private String latitude;
    private String longitude;

    public GeoPoint(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * "lat,lon", the form a geo: URI or a maps query takes.
     */
    @Override
    public String toString() {
        // Both values are printed exactly as the caller built them; "44.43" and "26.10" give
        // "44.43,26.10". A null coordinate prints as "null".
        return latitude + "," + longitude;
    }
}
