/*
 * Maps one flight leg of a trip service both to an ORMLite table and to Gson JSON. Each field
 * carries a JSON key and a column name, and for a few fields these differ, such as start_at stored
 * as departure_at. Gates, times, flight and ticket data are kept as plain strings exactly as
 * received. The supplier, both airports, the parent trip service and another segment are held as
 * foreign references, and flight alerts as a collection that ORMLite fills on query. Many getters
 * are second names that delegate to a primary getter, so several names read the same field.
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
 * FlightSegment model file Represent one segment of trip and used as part of TripService
 */
@DatabaseTable(tableName = FlightSegment.FLIGHT_SEGMENT_TABLE)
public class FlightSegment implements Serializable {

    public static final String FLIGHT_SEGMENT_TABLE = "flightSegment";

    /**
     * Primary key. With generatedId and allowGeneratedIdInsert, ORMLite creates a random UUID on
     * insert when this is null, but keeps a UUID that is already set. That way an id read from the
     * JSON key guid, or set through setUUID, survives the insert unchanged.
     */
    @com.google.gson.annotations.SerializedName("guid")
    @DatabaseField(columnName = "guid", generatedId = true, allowGeneratedIdInsert = true, dataType = DataType.UUID)
    private UUID mUUID;

    @com.google.gson.annotations.SerializedName("updatedWhileSync")
    @DatabaseField(columnName = "updatedWhileSync")
    private int mUpdated;

    /**
     * Foreign reference: the row stores only the Supplier's id. Because foreignAutoRefresh is not
     * set, a segment read from the database holds a Supplier with only its id filled until that
     * Supplier is refreshed through its own DAO. mSupplierGUID below is a separate string that
     * setSupplier does not change.
     */
    @com.google.gson.annotations.SerializedName("supplier")
    @DatabaseField(foreign = true)
    private Supplier mSupplier;

    @com.google.gson.annotations.SerializedName("is_manual")
    @DatabaseField(columnName = "is_manual")
    private boolean mIsManual;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    private long mCreatedAt;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    private long mUpdatedAt;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("deleted")
    @DatabaseField(columnName = "deleted")
    private boolean mDeleted;

    /**
     * The JSON key trip_service_guid is stored in column service_guid, so a rename must be made on
     * the matching side only. This string is independent of the mTripService reference.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("trip_service_guid")
    @DatabaseField(columnName = "service_guid")
    private String mServiceGUID;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("airline_guid")
    @DatabaseField(columnName = "airline_guid")
    private String mAirlineGUID;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("supplier_guid")
    @DatabaseField(columnName = "supplier_guid")
    private String mSupplierGUID;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("departure_city_guid")
    @DatabaseField(columnName = "departure_city_guid")
    private String mDepartureCityGUID;

    /**
     * Kept as a string, so no parsing, arithmetic or unit conversion happens here; getDuration
     * returns exactly what was read.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("duration")
    @DatabaseField(columnName = "duration")
    private String mDuration;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("departure_country_guid")
    @DatabaseField(columnName = "departure_country_guid")
    private String mDepartureCountryGUID;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("departure_gate")
    @DatabaseField(columnName = "departure_gate")
    private String mDepartureGate;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("departure_terminal")
    @DatabaseField(columnName = "departure_terminal")
    private String mDepartureTerminal;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("departure_airport_guid")
    @DatabaseField(columnName = "departure_airport_guid")
    private String mDepartureAirportGUID;

    /**
     * Departure time as an unparsed string, read from JSON key start_at but stored in column
     * departure_at. Whatever text arrives is kept as is.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("start_at")
    @DatabaseField(columnName = "departure_at")
    private String mDepartureAt;

    /**
     * Arrival time as an unparsed string, read from JSON key end_at but stored in column
     * arrival_at. As with departure, the text is kept as received.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("end_at")
    @DatabaseField(columnName = "arrival_at")
    private String mArrivalAt;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("arrival_country_guid")
    @DatabaseField(columnName = "arrival_country_guid")
    private String mArrivalCountryGUID;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("arrival_airport_guid")
    @DatabaseField(columnName = "arrival_airport_guid")
    private String mArrivalAirportGUID;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("arrival_city_guid")
    @DatabaseField(columnName = "arrival_city_guid")
    private String mArrivalCityGUID;


    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("arrival_gate")
    @DatabaseField(columnName = "arrival_gate")
    private String mArrivalGate;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("arrival_terminal")
    @DatabaseField(columnName = "arrival_terminal")
    private String mArrivalTerminal;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("flight_number")
    @DatabaseField(columnName = "flight_number")
    private String mFlightNumber;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("aircraft_type")
    @DatabaseField(columnName = "aircraft_type")
    private String mAircraftType;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("ticket_number")
    @DatabaseField(columnName = "ticket_number")
    private String mTicketNumber;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("ticket_date")
    @DatabaseField(columnName = "ticket_date")
    private String mTicketDate;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("booking_reference")
    @DatabaseField(columnName = "booking_reference")
    private String mBookingReference;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("baggage_allowance")
    @DatabaseField(columnName = "baggage_allowance")
    private String mBaggageAllowance;

    /**
     * A string like mDuration. getStopOverDuration and getStopover both return it unchanged.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("stop_over_duration")
    @DatabaseField(columnName = "stop_over_duration")
    private String mStopOverDuration;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("seat_number")
    @DatabaseField(columnName = "seat_number")
    private String mSeatNumber;

    /**
     * JSON key flight_class is stored in column class; getFlightClass and getBookingClass both
     * read this one field.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("flight_class")
    @DatabaseField(columnName = "class")
    private String mClass;

    /**
     * Stored as text. getDistance and getMileage return the same string, so a value of "1200"
     * comes back as "1200" with no unit change.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("distance")
    @DatabaseField(columnName = "distance")
    private String mDistance;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("fare_rules")
    @DatabaseField(columnName = "fare_rules")
    private String mFareRules;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("passenger_first_name")
    @DatabaseField(columnName = "passenger_first_name")
    private String mPassengerFirstName;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("passenger_last_name")
    @DatabaseField(columnName = "passenger_last_name")
    private String mPassengerLastName;

    /**
     * Foreign reference to the departure Airport, stored as that Airport's id. Without
     * foreignAutoRefresh, a queried segment holds an Airport with only its id set. It is
     * independent of mDepartureAirportGUID: setDepartureAirport changes only this field.
     */
    @com.google.gson.annotations.SerializedName("departureAirport")
    @DatabaseField(foreign = true)
    private Airport mDepartureAirport;

    @DatabaseField(foreign = true)
    private FlightSegment mFlightSegment;

    /**
     * Foreign reference to the arrival Airport, set by setArrivalAirport. It follows the same
     * id-only loading as mDepartureAirport and is likewise separate from mArrivalAirportGUID.
     */
    @com.google.gson.annotations.SerializedName("arrivalAirport")
    @DatabaseField(foreign = true)
    private Airport ArrivalAirport;

    /**
     * Foreign reference to the owning TripService, stored as its id. setTripService only assigns
     * it; the row changes when the segment is next created or updated through its DAO.
     */
    @DatabaseField(foreign = true)
    private TripService mTripService;

    /**
     * ORMLite fills this collection when the segment is read through a DAO, from FlightAlert rows
     * whose foreign field points at this segment. It is not eager by default, so iterating it runs
     * a query. On a segment built with new and never loaded, it stays null.
     */
    @ForeignCollectionField(columnName = "flight_alerts")
    private ForeignCollection<FlightAlert> mFlightAlerts;

    public final String airlineGuidName = "airline_guid";
    public final String departureCityGuidName = "departure_city_guid";
    public final String departureCountryGuidName = "departure_country_guid";
    public final String departureAirportGuidName = "departure_airport_guid";

    public final String departureTerminalName = "departure_terminal";
    public final String durationName = "duration";
    public final String departureGateName = "departure_gate";
    public final String arrivalAtName = "arrival_at";
    public final String arrivalCountryGuidName = "arrival_country_guid";
    public final String arrivalCityGuidName = "arrival_city_guid";
    public final String arrivalAirportGuidName = "arrival_airport_guid";
    public final String arrivalTerminalName = "arrival_terminal";
    public final String arrivalGateName = "arrival_gate";

    public final String flightNumberName = "flight_number";

    public final String aircraftTypeName = "aircraft_type";
    public final String ticketNumberName = "ticket_number";

    public final String departureAirportName = "departureAirport";
    public final String arrivalAirportName = "arrivalAirport";
    public final String ticketDateName = "ticket_date";
    public final String bookingReferenceName = "booking_reference";
    public final String baggageAllowanceName = "baggage_allowance";
    public final String stopOverDurationName = "stop_over_duration";
    public final String seatNumberName = "seat_number";

    public final String flightClassName = "flight_class";

    public final String distanceName = "distance";
    public final String fareRulesName = "fare_rules";

    /**
     * ORMLite needs a no-argument constructor to build instances from rows, and Gson uses it when
     * it creates a segment from JSON. Fields absent from the JSON keep Java defaults: null
     * strings, 0 numbers, false booleans.
     */
    public FlightSegment() {

    }

    /// --------- Start getter setter section ----------------------------------------------------

    public Airport getDepartureAirport() {
        // Returns the Airport object as ORMLite left it, which after a plain query has only its id
        // set.
        return mDepartureAirport;
    }

    /**
     * Returns the stored supplier_guid string, not the id of mSupplier; the two are set
     * separately.
     */
    public String getSupplierGUID() {
        return mSupplierGUID;
    }

    /**
     * getSupplierGuid and getSupplierId return getSupplierGUID().
     */
    public String getSupplierGuid() {
        return getSupplierGUID();
    }

    public String getSupplierId() {
        return getSupplierGUID();
    }

    public UUID getUUID() {
        return mUUID;
    }

    /**
     * getGuid and getId return getUUID().
     */
    public UUID getGuid() {
        return getUUID();
    }

    public UUID getId() {
        return getUUID();
    }

    /**
     * Delegates to setUpdatedWhileSync, so both names write the same mUpdated field.
     */
    public void setUpdated(int updated) {
        setUpdatedWhileSync(updated);
    }

    public void setUpdatedWhileSync(int updated) {
        mUpdated = updated;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public void setSeatNumber(String seatNumber) {
        mSeatNumber = seatNumber;
    }

    /**
     * A UUID set here before the first insert is kept by ORMLite instead of a generated one.
     */
    public void setUUID(UUID UUID) {
        mUUID = UUID;
    }

    public void setArrivalAirport(Airport arrivalAirport) {
        ArrivalAirport = arrivalAirport;
    }

    public void setSupplier(Supplier supplier) {
        mSupplier = supplier;
    }

    public void setTripService(TripService tripService) {
        mTripService = tripService;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(int createdAt) {
        mCreatedAt = createdAt;
    }

    public void setTicketNumber(String ticketNumber) {
        mTicketNumber = ticketNumber;
    }

    public void setDepartureAirport(Airport departureAirport) {
        mDepartureAirport = departureAirport;
    }

    public String getDistance() {
        return mDistance;
    }

    /**
     * Same value as getDistance under a second name.
     */
    public String getMileage() {
        return getDistance();
    }

    public void setArrivalGate(String gate) {
        mArrivalGate = gate;
    }

    public String getFlightClass() {
        return mClass;
    }

    public String getBookingClass() {
        return getFlightClass();
    }

    public void setArrivalTerminal(String arrivalTerminal) {
        mArrivalTerminal = arrivalTerminal;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDepartureGate(String gate) {
        mDepartureGate = gate;
    }

    public String getSeatNumber() {
        return mSeatNumber;
    }

    public void setDepartureTerminal(String terminal) {
        mDepartureTerminal = terminal;
    }

    public String getStopOverDuration() {
        return mStopOverDuration;
    }

    /**
     * Second name for getStopOverDuration.
     */
    public String getStopover() {
        return getStopOverDuration();
    }

    public void setServiceGUID(String serviceGuid) {
        mServiceGUID = serviceGuid;
    }

    public String getBookingReference() {
        return mBookingReference;
    }

    /**
     * Second name for getBookingReference.
     */
    public String getBookingRef() {
        return getBookingReference();
    }

    public String getPassengerFirstName() {
        return mPassengerFirstName;
    }

    public String getPassengerLastName() {
        return mPassengerLastName;
    }

    public String getTicketNumber() {
        return mTicketNumber;
    }

    public String getAircraftType() {
        return mAircraftType;
    }

    public String getFlightNumber() {
        return mFlightNumber;
    }

    public String getArrivalGate() {
        return mArrivalGate;
    }

    public String getArrivalTerminal() {
        return mArrivalTerminal;
    }

    public String getArrivalAirportGUID() {
        return mArrivalAirportGUID;
    }

    /**
     * Returns the arrival airport GUID string, not the Airport object from getArrivalAirport; the
     * two can differ because separate fields hold them.
     */
    public String getArrivalAirportId() {
        return getArrivalAirportGUID();
    }

    public String getArrivalCityGUID() {
        return mArrivalCityGUID;
    }

    /**
     * Second name for getArrivalCityGUID.
     */
    public String getArrivalCityId() {
        return getArrivalCityGUID();
    }

    public String getArrivalAt() {
        return mArrivalAt;
    }

    /**
     * getArrivalDate and getArrivalDateTime return arrival_at ("yyyy-MM-dd HH:mm:ss").
     */
    public String getArrivalDate() {
        return getArrivalAt();
    }

    public String getArrivalDateTime() {
        return getArrivalAt();
    }

    public String getDepartureGate() {
        return mDepartureGate;
    }

    public String getDepartureTerminal() {
        return mDepartureTerminal;
    }

    public String getDepartureAirportGUID() {
        return mDepartureAirportGUID;
    }

    /**
     * Returns the departure airport GUID string, which is separate from the foreign Airport
     * returned by getDepartureAirport.
     */
    public String getDepartureAirportId() {
        return getDepartureAirportGUID();
    }

    public String getDepartureCityGUID() {
        return mDepartureCityGUID;
    }

    /**
     * Second name for getDepartureCityGUID.
     */
    public String getDepartureCityId() {
        return getDepartureCityGUID();
    }

    public String getServiceGUID() {
        return mServiceGUID;
    }

    public String getDepartureAt() {
        return mDepartureAt;
    }

    /**
     * getDepartureDate and getDepartureDateTime return departure_at ("yyyy-MM-dd HH:mm:ss").
     */
    public String getDepartureDate() {
        return getDepartureAt();
    }

    public String getDepartureDateTime() {
        return getDepartureAt();
    }

    /**
     * Returns ORMLite's collection itself, not a copy. It is null on a segment that was never read
     * from the database.
     */
    public ForeignCollection<FlightAlert> getFlightAlerts() {
        return mFlightAlerts;
    }

    public TripService getTripService() {
        return mTripService;
    }

    public Supplier getSupplier() {
        return mSupplier;
    }

    /**
     * Like getDepartureAirport, only the id is set after a plain query.
     */
    public Airport getArrivalAirport() {
        return ArrivalAirport;
    }

    /// ------------ End getter setter section  ----------------------------------------------------

}
