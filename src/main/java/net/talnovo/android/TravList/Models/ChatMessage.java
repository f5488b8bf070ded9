/*
 * Holds one chat message as a row of the chatMessage table through ORMLite, and maps it to and
 * from JSON through Gson under snake_case keys. Most JSON keys match the column names, but the
 * sender is read from the JSON key from_account_guid and stored in the column
 * from_vendor_account_guid. @Expose only matters to a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation; any other Gson maps every non-transient field here. Who
 * sent a message is taken from which of the two account guids is set, as getSender shows.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "chatMessage")
public class ChatMessage {

    /**
     * ORMLite fills a random UUID on insert when this is null; allowGeneratedIdInsert keeps a UUID
     * set beforehand through setUUID, so a message can have the same guid locally and in JSON.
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
     * The JSON key (from_account_guid) differs from the column name, so a rename on either side
     * must keep both in step.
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

    /**
     * False for a message written here until it has been sent.
     */
    @SerializedName("synced")
    @DatabaseField(columnName = "synced")
    private boolean mSynced;

    public void setUUID(UUID pUUID) {
        mUUID = pUUID;
    }

    public void setThreadGUID(String pChatThreadGUID) {
        mChatThreadGUID = pChatThreadGUID;
    }

    /**
     * The sender of a message written here is the user's account, stored in
     * from_vendor_account_guid.
     */
    public void setSenderGUID(String pFromVendorAccountGUID) {
        mFromVendorAccountGUID = pFromVendorAccountGUID;
    }

    public void setText(String pMessage) {
        mMessage = pMessage;
    }

    public void setSeen(boolean pSeen) {
        mSeen = pSeen;
    }

    public void setSynced(boolean pSynced) {
        mSynced = pSynced;
    }

    /**
     * setUpdatedWhileSync sets updatedWhileSync, setCreatedAt created_at.
     */
    public void setUpdatedWhileSync(int pUpdated) {
        mUpdated = pUpdated;
    }

    public UUID getUUID() {
        return mUUID;
    }

    /**
     * Same value as getUUID().
     */
    public UUID getId() {
        return getUUID();
    }

    public String getSenderGUID() {
        return mFromVendorAccountGUID;
    }

    /**
     * Null for the user's own messages (from_vendor_account_guid set, as the unread queries
     * assume); for the vendor's messages the vendor account (to_vendor_account_guid), or "" when
     * none is given.
     */
    public String getSender() {
        // The sender guid decides the case: from "a1" gives null whatever the vendor guid is; from
        // null and to "v9" gives "v9"; both null give "".
        if (mFromVendorAccountGUID != null) return null;
        return mToVendorAccountGUID != null ? mToVendorAccountGUID : "";
    }

    public String getText() {
        return mMessage;
    }

    public boolean isSeen() {
        return mSeen;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * created_at (seconds) as text.
     */
    public String getDate() {
        // No formatting is applied: a created_at of 1500 becomes the string "1500".
        return String.valueOf(mCreatedAt);
    }

    public void setCreatedAt(long pCreatedAt) {
        mCreatedAt = pCreatedAt;
    }
}
