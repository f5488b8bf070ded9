package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

/**
 * Serializable with no serialVersionUID, so adding or removing a field changes the default one and
 * older serialized instances stop reading back. A set Account or Vendor must also be Serializable.
 */
@DatabaseTable(tableName = "chatThread")
public class ChatThread implements Serializable {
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
     * Held as int, unlike the long updated_at and created_at. Gson treats a JSON number outside
     * int range here as an error.
     */
    @Expose
    @DatabaseField(columnName = "last_message_at")
    @SerializedName("last_message_at")
    private int mLastMessageAt;

    @DatabaseField(columnName = "account", foreign = true)
    private Account mAccount;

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

    public UUID a() {
        return mUUID;
    }

    public String b() {
        return mAccountGUID;
    }

    public boolean c() {
        return mArchived;
    }

    public void b(String pTripServiceGUID) {
        mTripServiceGUID = pTripServiceGUID;
    }

    public void a(String pAccountGUID) {
        mAccountGUID = pAccountGUID;
    }

    public void c(String pVendorGUID) {
        mVendorGUID = pVendorGUID;
    }

    /**
     * a(int) sets updatedWhileSync, b(int) last_message_at, a(long) created_at and b(long)
     * updated_at. A plain literal such as 5 binds to the int overloads.
     */
    public void a(int pUpdated) {
        mUpdated = pUpdated;
    }

    public void b(long pUpdatedAt) {
        mUpdatedAt = pUpdatedAt;
    }

    public void a(long pCreatedAt) {
        mCreatedAt = pCreatedAt;
    }

    public void a(boolean pArchived) {
        mArchived = pArchived;
    }

    public void a(UUID pUUID) {
        mUUID = pUUID;
    }

    public void a(Account pAccount) {
        mAccount = pAccount;
    }

    public void a(Vendor pVendor) {
        mVendor = pVendor;
    }

    public boolean d() {
        return mDeleted;
    }

    public int e() {
        return mLastMessageAt;
    }

    public void b(int pLastMessageAt) {
        mLastMessageAt = pLastMessageAt;
    }

    public String f() {
        return mVendorGUID;
    }

    public Vendor g() {
        return mVendor;
    }
}
