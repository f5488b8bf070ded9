/*
 * Maps a supplier record both to an ORMLite table and to Gson JSON, using the same key for the
 * JSON name and the column name of every field. A flight segment refers to it by foreign
 * reference. Its getters return the name, code, type and several URLs, some under a second name,
 * and toString formats the name and code for display.
 */
package net.talnovo.android.TravList.Models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

/**
 * Supplier model file used to save supplier data in database
 */
@DatabaseTable(tableName = Supplier.SUPPLIER_TABLE)
public class Supplier implements Serializable {

    public static final String SUPPLIER_TABLE = "supplier";

    /**
     * Primary key. ORMLite generates a random UUID on insert only when this is null; a guid read
     * from JSON or set through setGUID or setUUID is kept.
     */
    @com.google.gson.annotations.SerializedName("guid")
    @DatabaseField(columnName = "guid", generatedId = true, allowGeneratedIdInsert = true, dataType = DataType.UUID)
    private UUID mUUID;

    @com.google.gson.annotations.SerializedName("updatedWhileSync")
    @DatabaseField(columnName = "updatedWhileSync")
    private int mUpdated;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("name")
    @DatabaseField(columnName = "name")
    private String mName;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("code")
    @DatabaseField(columnName = "code")
    private String mCode;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("account_guid")
    @DatabaseField(columnName = "account_guid")
    private String mAccountGUID;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("baggage_policy_url")
    @DatabaseField(columnName = "baggage_policy_url")
    private String mBaggagePolicyUrl;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("image")
    @DatabaseField(columnName = "image")
    private String mImage;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("check_in_online_url")
    @DatabaseField(columnName = "check_in_online_url")
    private String mCheckinUrl;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("type")
    @DatabaseField(columnName = "type")
    private String mType;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("approved")
    @DatabaseField(columnName = "approved")
    private boolean mApproved;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("deleted")
    @DatabaseField(columnName = "deleted")
    private boolean mDeleted;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    private long mUpdatedAt;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    private long mCreatedAt;

    /**
     * No-argument constructor needed by ORMLite to create instances from rows; Gson also uses it,
     * leaving missing fields at Java defaults.
     */
    public Supplier() {

    }

    @Override
    public String toString() {
        // Concatenates the name and code, so name "North" with code "NR" gives "North (NR)". A
        // null field prints as the word null, giving "North (null)" when the code is missing.
        return mName + " (" + mCode + ")";
    }

    /// --------- Start getter setter section ----------------------------------------------------

    public UUID getUUID() {
        return mUUID;
    }

    /**
     * getGUID and getId return getUUID(); setGUID sets it.
     */
    public UUID getGUID() {
        return getUUID();
    }

    public UUID getId() {
        return getUUID();
    }

    public void setGUID(UUID UUID) {
        // Delegates to setUUID, so both setters write the same primary key.
        setUUID(UUID);
    }

    /**
     * Delegates to setUpdatedWhileSync; both names write mUpdated.
     */
    public void setUpdated(int updated) {
        setUpdatedWhileSync(updated);
    }

    public void setUpdatedWhileSync(int updated) {
        mUpdated = updated;
    }

    public void setCreatedAt(long createdAt) {
        mCreatedAt = createdAt;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setUUID(UUID UUID) {
        mUUID = UUID;
    }

    public String getName() {
        return mName;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getCode() {
        return mCode;
    }

    public void setAccountGUID(String accountGUID) {
        mAccountGUID = accountGUID;
    }

    public String getType() {
        return mType;
    }

    public String getImage() {
        return mImage;
    }

    /**
     * Second name for getImage, returning the stored image string unchanged.
     */
    public String getLogoUrl() {
        return getImage();
    }

    public String getCheckinUrl() {
        return mCheckinUrl;
    }

    public String getBaggagePolicyUrl() {
        return mBaggagePolicyUrl;
    }

    /**
     * The supplier's web page shown on the luggage line: its baggage policy page.
     */
    public String getWebsite() {
        return getBaggagePolicyUrl();
    }

    /// --------- End getter setter section ------------------------------------------------------

}
