/*
 * Holds one country as a row of the country table and as JSON: its name, code, continent and image
 * URLs. City rows point to it through their country_guid, and City.getCountry fetches it by that
 * guid. Only setUUID changes it here; every other field comes from storage or JSON.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "country")
public class Country implements Serializable {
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

    @SerializedName("image")
    @DatabaseField(columnName = "image")
    private String mImage;

    @SerializedName("blurred_image")
    @DatabaseField(columnName = "blurred_image")
    private String mBlurredImage;

    @Expose
    @DatabaseField(columnName = "approved")
    @SerializedName("approved")
    private boolean mApproved;

    /**
     * Continent is plain text, not a reference to another table.
     */
    @SerializedName("continent")
    @DatabaseField(columnName = "continent")
    private String mContinent;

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

    public void setUUID(UUID pUUID) {
        mUUID = pUUID;
    }

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Returns the image value as stored; no URL is built here.
     */
    public String getImageUrl() {
        return mImage;
    }

    public String getBlurredUrl() {
        return mBlurredImage;
    }
}
