/*
 * Holds one flight alert for an account as a row of the flightAlerts table and as JSON: its text,
 * the alert date and the segment and alert guids. The flight segment is kept twice: as the guid
 * string trip_service_flight_segment_guid and as an ORMLite foreign FlightSegment set through
 * setFlightSegment. The one seen flag stands for seen, read and closed alike.
 */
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
    /**
     * ORMLite creates a random UUID on insert when this is null; allowGeneratedIdInsert keeps one
     * set through setUUID.
     */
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
     * With no columnName, ORMLite names this foreign column after the field name with "_id" added,
     * and stores only the segment's id; it has no JSON key.
     */
    @DatabaseField(foreign = true)
    private FlightSegment mFlightSegment;

    /**
     * The date is kept as the received string and is never parsed here.
     */
    @SerializedName("alert_date")
    @DatabaseField(columnName = "alert_date")
    private String mAlertDate;

    /**
     * getSegmentGuid reads this string; setFlightSegment leaves it unchanged, so the two segment
     * links are set separately.
     */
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

    public UUID getUUID() {
        return mUUID;
    }

    /**
     * Same value as getUUID().
     */
    public UUID getId() {
        return getUUID();
    }

    public String getText() {
        return mText;
    }

    /**
     * The alert's text is the flight status it reports.
     */
    public String getStatus() {
        return getText();
    }

    /**
     * alert_date as received.
     */
    public String getDate() {
        return mAlertDate;
    }

    public String getSegmentGuid() {
        return mTripServiceFlightGUID;
    }

    /**
     * isRead and isClosed return isSeen(): a seen alert counts as read and closed.
     */
    public boolean isSeen(){
        return mSeen;
    }

    public boolean isRead() {
        return isSeen();
    }

    public boolean isClosed() {
        return isSeen();
    }

    public String getAlertGuid(){
        return mAlertGUID;
    }

    /**
     * Sets only the foreign segment; the segment guid string stays as it was.
     */
    public void setFlightSegment(FlightSegment pFlightSegment) {
        mFlightSegment = pFlightSegment;
    }

    public void setUpdatedWhileSync(int pUpdated) {
        mUpdated = pUpdated;
    }

    /**
     * Sets alert_guid, not trip_service_flight_segment_guid.
     */
    public void setAlertGuid(String pAlertGUID) {
        mAlertGUID = pAlertGUID;
    }

    public void setUUID(UUID pUUID) {
        mUUID = pUUID;
    }
}
