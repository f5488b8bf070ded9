/*
 * Holds one chat thread, the conversation between an account and a vendor under a trip service, as
 * a row of the chatThread table and as JSON. The account and vendor are kept twice: as guid
 * strings and as ORMLite foreign objects that are set separately through setAccount and setVendor.
 * mUnreadCount is transient, so storage, Gson and Java serialization all skip it, and it is filled
 * only after the threads are loaded. Threads can be marked archived locally, and deleted is read
 * from storage or JSON.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "chatThread")
public class ChatThread implements Serializable {
    /**
     * When this is null, ORMLite creates a random UUID on insert; allowGeneratedIdInsert keeps a
     * UUID that was set beforehand through setUUID.
     */
    @DatabaseField(columnName = "guid",
            generatedId = true,
            dataType = DataType.UUID,
            allowGeneratedIdInsert = true)
    @SerializedName("guid")
    private UUID mUUID;

    @Expose
    @DatabaseField(columnName = "trip_service_guid")
    @SerializedName("trip_service_guid")
    private String mTripServiceGUID;

    @Expose
    @DatabaseField(columnName = "account_guid")
    @SerializedName("account_guid")
    private String mAccountGUID;

    @Expose
    @DatabaseField(columnName = "vendor_guid")
    @SerializedName("vendor_guid")
    private String mVendorGUID;

    @SerializedName("updatedWhileSync")
    @DatabaseField(columnName = "updatedWhileSync")
    private int mUpdated;

    /**
     * Kept as an int, unlike the long created_at and updated_at; getLastMessageAt and
     * setLastMessageAt also use int.
     */
    @Expose
    @DatabaseField(columnName = "last_message_at")
    @SerializedName("last_message_at")
    private int mLastMessageAt;

    @DatabaseField(columnName = "account", foreign = true)
    private Account mAccount;

    /**
     * JSON can carry a full vendor object under "vendor", but the table keeps only its id, so a
     * thread loaded from storage has a Vendor with just the id filled.
     */
    @SerializedName("vendor")
    @DatabaseField(columnName = "vendor", foreign = true)
    private Vendor mVendor;

    @Expose
    @DatabaseField(columnName = "updated_at")
    @SerializedName("updated_at")
    private long mUpdatedAt;

    @Expose
    @DatabaseField(columnName = "created_at")
    @SerializedName("created_at")
    private long mCreatedAt;

    @Expose
    @DatabaseField(columnName = "archived")
    @SerializedName("archived")
    private boolean mArchived;

    @Expose
    @DatabaseField(columnName = "deleted")
    @SerializedName("deleted")
    private boolean mDeleted;

    /**
     * Not stored or sent; ChatThreadsLoader fills it when it loads the threads.
     */
    private transient int mUnreadCount;

    public UUID getUUID() {
        return mUUID;
    }

    /**
     * getGuid and getId return getUUID().
     */
    public UUID getGuid() {
        return getUUID();
    }

    /**
     * Same value as getUUID().
     */
    public UUID getId() {
        return getUUID();
    }

    public String getAccountGUID() {
        return mAccountGUID;
    }

    /**
     * Same value as getAccountGUID().
     */
    public String getAccountGuid() {
        return getAccountGUID();
    }

    public boolean isArchived() {
        return mArchived;
    }

    public void setTripServiceGUID(String pTripServiceGUID) {
        mTripServiceGUID = pTripServiceGUID;
    }

    public void setAccountGUID(String pAccountGUID) {
        mAccountGUID = pAccountGUID;
    }

    public void setVendorGUID(String pVendorGUID) {
        mVendorGUID = pVendorGUID;
    }

    /**
     * setUpdatedWhileSync sets updatedWhileSync, setLastMessageAt last_message_at, setCreatedAt
     * created_at and setUpdatedAt updated_at.
     */
    public void setUpdatedWhileSync(int pUpdated) {
        mUpdated = pUpdated;
    }

    public void setUpdatedAt(long pUpdatedAt) {
        mUpdatedAt = pUpdatedAt;
    }

    public void setCreatedAt(long pCreatedAt) {
        mCreatedAt = pCreatedAt;
    }

    public void setArchived(boolean pArchived) {
        mArchived = pArchived;
    }

    public void setUUID(UUID pUUID) {
        mUUID = pUUID;
    }

    public void setAccount(Account pAccount) {
        mAccount = pAccount;
    }

    public void setVendor(Vendor pVendor) {
        mVendor = pVendor;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public int getLastMessageAt() {
        return mLastMessageAt;
    }

    public void setLastMessageAt(int pLastMessageAt) {
        mLastMessageAt = pLastMessageAt;
    }

    public String getVendorGUID() {
        return mVendorGUID;
    }

    public Vendor getVendor() {
        return mVendor;
    }

    /**
     * Stays 0 on a thread that was just read from storage or JSON until setUnreadCount is called,
     * because the field is transient.
     */
    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int pUnreadCount) {
        mUnreadCount = pUnreadCount;
    }
}
