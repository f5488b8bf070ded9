package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * Persisted by ORMLite and mapped by Gson. Unlike ChatThread, it is not Serializable.
 */
@DatabaseTable(tableName = "chatMessage")
public class ChatMessage {

    /**
     * ORMLite generates a random UUID on insert when this is null. allowGeneratedIdInsert keeps a
     * UUID already set through a(UUID).
     */
    @DatabaseField(columnName = "guid",
            generatedId = true,
            dataType = DataType.UUID,
            allowGeneratedIdInsert = true)
    @SerializedName("guid")
    private UUID mUUID;

    @Expose
    @DatabaseField(columnName = "chat_thread_guid")
    @SerializedName("chat_thread_guid")
    private String mChatThreadGUID;

    /**
     * The JSON key from_account_guid differs from the column name, so renaming one leaves the
     * other unchanged.
     */
    @Expose
    @DatabaseField(columnName = "from_vendor_account_guid")
    @SerializedName("from_account_guid")
    private String mFromVendorAccountGUID;

    @SerializedName("to_vendor_account_guid")
    @DatabaseField(columnName = "to_vendor_account_guid")
    private String mToVendorAccountGUID;

    @Expose
    @DatabaseField(columnName = "message")
    @SerializedName("message")
    private String mMessage;

    @Expose
    @DatabaseField(columnName = "seen")
    @SerializedName("seen")
    private boolean mSeen;

    @SerializedName("updatedWhileSync")
    @DatabaseField(columnName = "updatedWhileSync")
    private int mUpdated;

    @Expose
    @DatabaseField(columnName = "updated_at")
    @SerializedName("updated_at")
    private long mUpdatedAt;

    @Expose
    @DatabaseField(columnName = "created_at")
    @SerializedName("created_at")
    private long mCreatedAt;

    @Expose
    @DatabaseField(columnName = "deleted")
    @SerializedName("deleted")
    private boolean mDeleted;

    public void a(UUID pUUID) {
        mUUID = pUUID;
    }

    public void c(String pChatThreadGUID) {
        mChatThreadGUID = pChatThreadGUID;
    }

    public void a(String pFromVendorAccountGUID) {
        mFromVendorAccountGUID = pFromVendorAccountGUID;
    }

    public void b(String pMessage) {
        mMessage = pMessage;
    }

    public void a(boolean pSeen) {
        mSeen = pSeen;
    }

    /**
     * a(0) binds to a(int) and sets updatedWhileSync, while a(0L) binds to a(long) and sets
     * created_at.
     */
    public void a(int pUpdated) {
        mUpdated = pUpdated;
    }

    public UUID b() {
        return mUUID;
    }

    public String c() {
        return mFromVendorAccountGUID;
    }

    public String d() {
        return mMessage;
    }

    public boolean e() {
        return mSeen;
    }

    public long a() {
        return mCreatedAt;
    }

    public void a(long pCreatedAt) {
        mCreatedAt = pCreatedAt;
    }
}
