/*
 * Holds one currency as a row of the currencyRate table and as JSON: its code, name and rate.
 * Apart from setUUID, values come in only through storage or Gson, and the getters read them back.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "currencyRate")
public class CurrencyRate {
    /**
     * ORMLite creates a random UUID on insert when this is null; allowGeneratedIdInsert keeps a
     * UUID set through setUUID.
     */
    @DatabaseField(columnName = "guid",
            generatedId = true,
            dataType = DataType.UUID,
            allowGeneratedIdInsert = true)
    @SerializedName("guid")
    private UUID mUUID;

    @SerializedName("code")
    @DatabaseField(columnName = "code")
    private String mCode;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String mName;

    /**
     * Stored as a float, so the rate carries float precision and no currency base is given here.
     */
    @SerializedName("rate")
    @DatabaseField(columnName = "rate")
    private float mRate;

    @SerializedName("updatedWhileSync")
    @DatabaseField(columnName = "updatedWhileSync")
    private int mUpdated;

    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    private long mUpdatedAt;

    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    private long mCreatedAt;

    @SerializedName("deleted")
    @DatabaseField(columnName = "deleted")
    private boolean mDeleted;

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID pUUID) {
        mUUID = pUUID;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Returns the rate exactly as stored.
     */
    public float getRate() {
        return mRate;
    }

    public String getName() {
        return mName;
    }
}
