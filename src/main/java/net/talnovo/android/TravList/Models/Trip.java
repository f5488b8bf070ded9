/*
 * Maps a trip record both to an ORMLite table and to Gson JSON, and reaches its trip services
 * through a foreign collection. Location is held twice: as city and country GUID strings, and as
 * foreign City and Country objects. Separate setters write these two forms, and neither updates
 * the other. When a trip is read from the database, ORMLite loads the City in full but leaves only
 * the Country's id set. Dates are kept as strings, and several getters are second names for the
 * same field.
 */
package net.talnovo.android.TravList.Models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

/**
 * Trip model used to save trip information in database
 */
@DatabaseTable(tableName = Trip.TRIP_TABLE)
public class Trip implements Serializable {

    /**
     * Trip declares no constructor, so it relies on Java's implicit no-argument one, which ORMLite
     * and Gson use to create instances. Adding a constructor with parameters would require an
     * explicit no-argument one as well.
     */
    public static final String TRIP_TABLE = "trip";

    /**
     * Primary key. ORMLite generates a random UUID on insert only when this is null; one set
     * through setUUID or read from JSON key guid is kept.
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
    @com.google.gson.annotations.SerializedName("account_guid")
    @DatabaseField(columnName = "account_guid")
    private String mAccountGUID;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("country_guid")
    @DatabaseField(columnName = "country_guid")
    private String mCountryGUID;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("city_guid")
    @DatabaseField(columnName = "city_guid")
    private String mCityGUID;

    @com.google.gson.annotations.SerializedName("trip_code_new_trip")
    @DatabaseField(columnName = "trip_code_new_trip")
    private String mTripCode;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("start_date")
    @DatabaseField(columnName = "start_date")
    private String mStartDate;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("end_date")
    @DatabaseField(columnName = "end_date")
    private String mEndDate;

    /**
     * If the JSON lacks a key, Gson leaves the field at its Java default, so an absent trip_stats
     * or rating stays 0.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("trip_stats")
    @DatabaseField(columnName = "trip_stats")
    private int mTripStatus;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("trip_calendar_id")
    @DatabaseField(columnName = "trip_calendar_id")
    private int mTripCalendarId;

    /**
     * Set through setSharedTrip and read by both isSharedTrip and isShared.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("shared_trip")
    @DatabaseField(columnName = "shared_trip")
    private boolean mSharedTrip;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("is_manual")
    @DatabaseField(columnName = "is_manual")
    private boolean mIsManual;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("deleted")
    @DatabaseField(columnName = "deleted")
    private boolean mDeleted;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("rating")
    @DatabaseField(columnName = "rating")
    private int mRating;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("seen_status")
    @DatabaseField(columnName = "seen_status")
    private int mSeenStatus;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("social_media_token")
    @DatabaseField(columnName = "social_media_token")
    private String mSocialMediaToken;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("archived")
    @DatabaseField(columnName = "archived")
    private boolean mArchived;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("read_only")
    @DatabaseField(columnName = "read_only")
    private boolean mReadOnly;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("manual_name")
    @DatabaseField(columnName = "manual_name")
    private String mManualName;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    private long mUpdatedAt;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    private long mCreatedAt;

    /**
     * serialize = false lets Gson read the city from JSON but leaves it out of JSON it writes. In
     * the database, the "city" column holds only the City id; the City is loaded with the trip,
     * since DatabaseHelper.saveTrip writes the trip's City back to its row.
     */
    @com.google.gson.annotations.Expose(serialize = false)
    @DatabaseField(columnName = "city", foreign = true, foreignAutoRefresh = true)
    private City mCity;

    /**
     * Foreign reference like mCity, but without foreignAutoRefresh. A trip read from the database
     * therefore holds a Country with only its id set until it is refreshed through its own DAO.
     */
    @com.google.gson.annotations.Expose(serialize = false)
    @DatabaseField(columnName = "country", foreign = true)
    private Country mCountry;

    /**
     * Being transient, this field is skipped by Java serialization and by Gson by default, so it
     * is null on a trip rebuilt either way. ORMLite fills it on query from TripService rows whose
     * foreign field points at this trip, and iterating it runs a query.
     */
    @ForeignCollectionField
    private transient ForeignCollection<TripService> mTripServices;

    /// --------- Start getter setter section ----------------------------------------------------

    public UUID getUUID() {
        return mUUID;
    }

    /**
     * getGUID, getGuid and getId all return getUUID().
     */
    public UUID getGUID() {
        return getUUID();
    }

    public UUID getGuid() {
        return getUUID();
    }

    public UUID getId() {
        return getUUID();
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

    /**
     * A UUID set here before the first insert is kept by ORMLite instead of a generated one.
     */
    public void setUUID(UUID UUID) {
        mUUID = UUID;
    }

    /**
     * Changes only the City object; mCityGUID keeps its old value unless setCityGUID is also
     * called.
     */
    public void setCity(City city) {
        mCity = city;
    }

    /**
     * Changes only the Country object; mCountryGUID is set separately through setCountryGUID.
     */
    public void setCountry(Country country) {
        mCountry = country;
    }

    /**
     * Changes only the in-memory flag; the deleted column changes when the trip is next updated
     * through its DAO.
     */
    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public String getName() {
        return mName;
    }

    public void setRating(int rating) {
        mRating = rating;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public void setAccountGUID(String accountGUID) {
        mAccountGUID = accountGUID;
    }

    public void setSharedTrip(boolean sharedTrip) {
        mSharedTrip = sharedTrip;
    }

    public String getAccountGUID() {
        return mAccountGUID;
    }

    public void setSeenStatus(int seenStatus) {
        mSeenStatus = seenStatus;
    }

    public void setCountryGUID(String countryGUID) {
        mCountryGUID = countryGUID;
    }

    public void setIsManual(boolean isManual) {
        mIsManual = isManual;
    }

    public String getCountryGUID() {
        return mCountryGUID;
    }

    public void setTripCalendarId(int tripCalendarId) {
        mTripCalendarId = tripCalendarId;
    }

    public void setCityGUID(String cityGUID) {
        mCityGUID = cityGUID;
    }

    public String getCityGUID() {
        return mCityGUID;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setSocialMediaToken(String socialMediaToken) {
        mSocialMediaToken = socialMediaToken;
    }

    public int getRating() {
        return mRating;
    }

    public String getSocialMediaToken() {
        return mSocialMediaToken;
    }

    public int getSeenStatus() {
        return mSeenStatus;
    }

    public City getCity() {
        return mCity;
    }

    public Country getCountry() {
        return mCountry;
    }

    public boolean isSharedTrip() {
        return mSharedTrip;
    }

    /**
     * Second name for isSharedTrip.
     */
    public boolean isShared() {
        return isSharedTrip();
    }

    /**
     * The account_guid is the trip's owner; for a shared trip that is the account that shared it.
     */
    public String getOwnerGuid() {
        return mAccountGUID;
    }

    /**
     * Second name for getOwnerGuid, so it returns the same value as getAccountGUID.
     */
    public String getOwnerId() {
        return getOwnerGuid();
    }

    /**
     * The seen_status shown on the trip card: 0 new, 1 updated, 2 seen.
     */
    public int getStatus() {
        // Returns the same field as getSeenStatus, under the name the trip card uses.
        return mSeenStatus;
    }

    public boolean isArchived() {
        return mArchived;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    /**
     * Returns 0 when no calendar id was set or read, the int default.
     */
    public int getTripCalendarId() {
        return mTripCalendarId;
    }
// --------------- End Getter setter --------------------------------------------------------
}
