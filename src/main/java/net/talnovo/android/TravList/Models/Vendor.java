/*
 * Describes a vendor that is both a Gson JSON model and an ORMLite row in the "agency" table, with
 * each field using the same name for its JSON key and its column. Only the id, name, logo,
 * telephone and email have getters, and only the id has a setter.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

//Model class for vendor information
@DatabaseTable(tableName = "agency")
public class Vendor implements Serializable {

    /**
     * Primary key stored in column "guid"; ORMLite generates a UUID on insert when it is null, and
     * allowGeneratedIdInsert keeps one already set, such as a value received from JSON.
     */
    @DatabaseField(generatedId = true, dataType = DataType.UUID,
            allowGeneratedIdInsert = true, columnName = "guid")
    @SerializedName("guid")
    private UUID mUUID;

    @DatabaseField(columnName = "code")
    @SerializedName("code")
    private String mCode;
    @DatabaseField(columnName = "name")
    @SerializedName("name")
    private String mName;
    @DatabaseField(columnName = "image")
    @SerializedName("image")
    private String mLogo;
    @DatabaseField(columnName = "telephone")
    @SerializedName("telephone")
    private String mTelephone;
    @DatabaseField(columnName = "address")
    @SerializedName("address")
    private String mAddress;
    @DatabaseField(columnName = "website")
    @SerializedName("website")
    private String mWebsite;
    @DatabaseField(columnName = "email")
    @SerializedName("email")
    private String mEmail;

    /**
     * The primitive fields from here down stay false or 0 when the JSON omits their key.
     */
    @DatabaseField(columnName = "deleted")
    @SerializedName("deleted")
    private boolean mDeleted;
    @DatabaseField(columnName = "created_at")
    @SerializedName("created_at")
    private long mCreatedAt;
    @DatabaseField(columnName = "updated_at")
    @SerializedName("updated_at")
    private long mUpdatedAt;
    /**
     * The key and column are named updatedWhileSync, but the field is an int rather than a
     * boolean, so whatever number arrives is stored as given.
     */
    @SerializedName("updatedWhileSync")
    @DatabaseField(columnName = "updatedWhileSync")
    private int mUpdated;

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID uuid) {
        this.mUUID = uuid;
    }

    public String getName() {
        return mName;
    }

    public String getLogo() {
        return mLogo;
    }

    /**
     * Returns the same value as getLogo under a second name, which is whatever string the "image"
     * key carried.
     */
    public String getLogoUrl() {
        return getLogo();
    }

    public String getTelephone() {
        return mTelephone;
    }

    public String getEmail() {
        return mEmail;
    }

}
