/*
 * Holds one city as a row of the city table and as JSON: its name, code, ISO text, coordinates and
 * image URLs. The city's country is kept only as a guid string, and getCountry resolves it on
 * demand through the DatabaseHelper singleton. The id comes from getUUID and getGUID as a UUID and
 * from getGuid as a string.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.talnovo.android.TravList.Database.DatabaseHelper;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "city")
public class City implements Serializable {
    @DatabaseField(columnName = "guid",
            generatedId = true,
            dataType = DataType.UUID,
            allowGeneratedIdInsert = true)
    private UUID mUUID;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String mName;

    @SerializedName("code")
    @DatabaseField(columnName = "code")
    private String mCode;

    /**
     * Stored as text, not as a foreign field; getCountry turns it into a UUID to look the country
     * up.
     */
    @DatabaseField(columnName = "country_guid")
    @SerializedName("country_guid")
    private String mCountryGUID;

    /**
     * Latitude and longitude are kept as float under the JSON keys lat and lon.
     */
    @SerializedName("lat")
    @DatabaseField(columnName = "lat")
    private float mLatitude;

    @SerializedName("lon")
    @DatabaseField(columnName = "lon")
    private float mLongitude;

    @SerializedName("iso")
    @DatabaseField(columnName = "iso")
    private String mISO;

    @Expose
    @DatabaseField(columnName = "approved")
    @SerializedName("approved")
    private boolean mApproved;

    @SerializedName("image")
    @DatabaseField(columnName = "image")
    private String mImage;

    @SerializedName("blurred_image")
    @DatabaseField(columnName = "blurred_image")
    private String mBlurredImage;

    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    private long mUpdatedAt;

    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    private long mCreatedAt;

    @SerializedName("updatedWhileSync")
    @DatabaseField(columnName = "updatedWhileSync")
    private int mUpdated;

    @SerializedName("deleted")
    @DatabaseField(columnName = "deleted")
    private boolean mDeleted;

    public UUID getUUID() {
        return mUUID;
    }

    /**
     * Same value as getUUID(); getGuid gives it as text (null while unset).
     */
    public UUID getGUID() {
        return getUUID();
    }

    public String getGuid() {
        // Returns null instead of throwing when no id has been set.
        return mUUID == null ? null : mUUID.toString();
    }

    public void setUUID(UUID pUUID) {
        mUUID = pUUID;
    }

    public String getName() {
        return mName;
    }

    public String getCountryGUID() {
        return mCountryGUID;
    }

    /**
     * Looked up by country_guid each call; null when the guid is unset or no such country is
     * stored.
     */
    public Country getCountry() {
        if (mCountryGUID == null) return null;
        // UUID.fromString throws IllegalArgumentException when country_guid is not well-formed
        // UUID text, so a malformed value fails here rather than returning null.
        return DatabaseHelper.getInstance().getCountryByGuid(UUID.fromString(mCountryGUID));
    }

    public String getIso() {
        return mISO;
    }

    public String getImageUrl() {
        return mImage;
    }

    public String getBlurredUrl() {
        return mBlurredImage;
    }
}
