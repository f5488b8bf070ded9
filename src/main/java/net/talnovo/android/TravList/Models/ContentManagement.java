/*
 * Holds one item of server-provided text content, a title and a body text, as a row of the
 * contentManager table and as JSON. The getters expose the same two values under general names
 * (title, content) and FAQ names (question, answer). A key from JSON is stored in the column type,
 * and order is stored with the row.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "contentManager")
public class ContentManagement implements Serializable {
    @DatabaseField(columnName = "guid",
            generatedId = true,
            dataType = DataType.UUID,
            allowGeneratedIdInsert = true)
    @SerializedName("guid")
    private UUID mUUID;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String mTitle;

    @SerializedName("text")
    @DatabaseField(columnName = "text")
    private String mText;

    /**
     * The JSON key is "key" but the column is "type", so both names refer to this one value.
     */
    @SerializedName("key")
    @DatabaseField(columnName = "type")
    private String mType;

    /**
     * Kept with the row for sorting; no getter reads it here.
     */
    @SerializedName("order")
    @DatabaseField(columnName = "order")
    private int mOrder;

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

    /**
     * Returns text, which is also what getAnswer returns.
     */
    public String getContent() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * A FAQ entry's question is its title and its answer its text.
     */
    public String getQuestion() {
        return getTitle();
    }

    public String getAnswer() {
        return getContent();
    }
}
