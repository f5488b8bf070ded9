package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "flightAlerts")
public class FlightAlert implements Serializable {
    @DatabaseField(columnName = "guid",
            generatedId = true,
            dataType = DataType.UUID,
            allowGeneratedIdInsert = true)
    @SerializedName("guid")
    private UUID mUUID;

    @SerializedName("text")
    @DatabaseField(columnName = "text")
    private String mText;

    /**
     * With no columnName, ORMLite names the column mFlightSegment_id and stores only the segment
     * id. A set FlightSegment must be Serializable, and Gson uses the key mFlightSegment.
     */
    @DatabaseField(foreign = true)
    private FlightSegment mFlightSegment;

    /**
     * Kept as the raw string. Nothing in this class parses it as a date.
     */
    @SerializedName("alert_date")
    @DatabaseField(columnName = "alert_date")
    private String mAlertDate;

    @DatabaseField(columnName = "trip_service_flight_segment_guid")
    @SerializedName("trip_service_flight_segment_guid")
    private String mTripServiceFlightGUID;

    @Expose
    @DatabaseField(columnName = "account_guid")
    @SerializedName("account_guid")
    private String mAccountGUID;

    @Expose
    @DatabaseField(columnName = "seen")
    @SerializedName("seen")
    private boolean mSeen;

    @DatabaseField(columnName = "alert_guid")
    @SerializedName("alert_guid")
    private String mAlertGUID;

    @DatabaseField(columnName = "updated_at")
    @SerializedName("updated_at")
    private long mUpdatedAt;

    @DatabaseField(columnName = "created_at")
    @SerializedName("created_at")
    private long mCreatedAt;

    @Expose
    @DatabaseField(columnName = "deleted")
    @SerializedName("deleted")
    private boolean mDeleted;

    @SerializedName("updatedWhileSync")
    @DatabaseField(columnName = "updatedWhileSync")
    private int mUpdated;

    public UUID a() {
        return mUUID;
    }

    public String b() {
        return mText;
    }

    public String c() {
        return mAlertDate;
    }

    public String d() {
        return mTripServiceFlightGUID;
    }
    public boolean e(){
        return mSeen;
    }
    public String f(){
        return mAlertGUID;
    }
    public void a(FlightSegment pFlightSegment) {
        mFlightSegment = pFlightSegment;
    }

    /**
     * a(int) sets updatedWhileSync. a(String) sets alert_guid, not
     * trip_service_flight_segment_guid.
     */
    public void a(int pUpdated) {
        mUpdated = pUpdated;
    }

    public void a(String pAlertGUID) {
        mAlertGUID = pAlertGUID;
    }

    public void a(UUID pUUID) {
        mUUID = pUUID;
    }
}
