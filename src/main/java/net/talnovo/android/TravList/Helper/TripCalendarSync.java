/*
 * Adds a trip to the device calendar, or opens its event when one exists. The constructor loads
 * the trip's services from the database and computes a candidate event id. addToCalendar checks
 * the trip's stored calendar id against the calendar provider. It then either opens that event, or
 * resets the stored id to -1 and starts an insert screen from the TripOptionsActivity with request
 * code 100. The event description joins one text block per flight segment, hotel, transfer or car
 * rental, in the order of the loaded services.
 */
package net.talnovo.android.TravList.Helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ParseException;
import android.net.Uri;
import android.provider.CalendarContract;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.AccommodationService;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.TripOptions.TripOptionsActivity;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;

public class TripCalendarSync {

    /**
     * One above the highest existing calendar event id. It is sent as the event_id extra of the
     * insert.
     */
    private int eventId;
    private Trip trip;
    List<TripService> pendingServices;

    List<TripService> tripServices;

    /**
     * Created only by insertEvent, which must run before buildDescription because that method
     * writes the begin and end times onto this intent.
     */
    Intent calendarIntent;

    /**
     * insertEvent casts this to TripOptionsActivity, so the context must be one for inserts to
     * work.
     */
    private Context context;

    /**
     * Leaves every field null, so none of the instance methods that use the trip can run on an
     * object built this way.
     */
    public TripCalendarSync() {
    }

    public TripCalendarSync(Trip trip, Context context) {
        this.trip = trip;
        this.context = context;
        pendingServices = new ArrayList<>();
        tripServices = DatabaseHelper.getInstance().getTripServicesByTrip(trip.getUUID());
        eventId = nextEventId(context.getContentResolver());
    }


    public static int nextEventId(ContentResolver cr) {
        // Reads MAX(_id) and adds one, so a highest id of 41 gives 42. On an empty table MAX is
        // NULL, which getInt reads as 0, giving 1.
        Uri uri = Uri.parse("content://com.android.calendar/events");
        String[] projection = new String[]{"MAX(_id) as max_id"};
        Cursor cursor = cr.query(uri, projection, null, null, "_id");
        cursor.moveToFirst();
        int maxId = cursor.getInt(cursor.getColumnIndex("max_id"));
        return maxId + 1;
    }

    private void setBeginTime(String datetime) {
        // If the date cannot be parsed, no begin time extra is set and the insert screen uses its
        // own default.
        try {
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    DateUtils.parseToMillis(datetime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEndTime(String datetime) {
        try {
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                    DateUtils.parseToMillis(datetime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String describeTransfer(TripService service){
        String transfer = "";
        String output = "";

        // Any type other than transfer gets the car rental heading. Each block ends with a blank
        // line, for example "Transfer", the date range, the pickup address, then an empty line.
        if (service.getType().equals("transfer")) {
            output += "Transfer\n";
        }
        else{
            output += "Car rental\n";
        }


        transfer = DateUtils.formatDateRange(service.getStartDate(), service.getEndDate(), false) + "\n";

        if(service.getPickupLocationAddress() != null)
            transfer += service.getPickupLocationAddress() + "\n";

        output += transfer + "\n";

        return output;
    }

    private String describeService(TripService service) {
        // Unknown types return null, and buildDescription skips them.
        switch (service.getType()) {
            case "flight":
                return describeFlightSegments(service);
            case "accommodation":
                return describeHotel(service);
            case "transfer":
                return describeTransfer(service);
            case "carRental":
                return describeTransfer(service);
            default:
                return null;
        }
    }

    private String describeFlightSegments(TripService service) {
        String output = "";

        for (FlightSegment segment : service.getFlightSegments()) {
            output += describeFlight(segment);
        }

        return output;
    }

    /**
     * The accommodation is reloaded from the database before its address is read. If that fails,
     * the block is still built from whatever the object holds.
     */
    private String describeHotel(TripService service) {
        String hotel = "";
        String output = "";

        hotel += "Hotel\n";
        hotel += DateUtils.formatDateRange(service.getStartDate(), service.getEndDate(), false) + "\n";


        AccommodationService accomodation = service.getAccommodationService();
        if(accomodation != null){
            try {
                DatabaseHelper.getInstance().getAccommodationServiceDao().refresh(accomodation);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if( accomodation != null && accomodation.getAddress() != null)
            hotel += accomodation.getAddress() + "\n";

        output += hotel + "\n";

        return output;
    }

    private String describeFlight(FlightSegment segment) {
        String output =  "";

        output += "Flight\n";


        // The heading line, then the departure day and the time in the app's locale, joined by " ,
        // ".
        output += DateUtils.formatMonthDay(segment.getDepartureAt()) + " , " + DateUtils.formatTimeForLocale(segment.getDepartureAt(), App.getAppContext()) + "\n";

        Airport airport = segment.getDepartureAirport();
        if( airport != null){
            try {
                DatabaseHelper.getInstance().getAirportDao().refresh(airport);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The airport name is written only when a code is present, and the city is added after it
        // on the same line.
        if(airport != null && airport.getCode() != null)
            output += airport.getName() + "(" + airport.getCode() + ")";

        if(airport != null && airport.getCity() != null)
            output += " , " + airport.getCity().getName();

        output +=  "\n\n";

        return output;
    }

    private String buildDescription() {
        // Sets the intent's begin and end times as a side effect, so it depends on insertEvent
        // having created calendarIntent first.
        setBeginTime(trip.getStartDate());
        setEndTime(trip.getEndDate());

        String calendarDescription = "";

        for(TripService tripService : tripServices){
            String serviceDescription = describeService(tripService);
            if(serviceDescription != null)
                calendarDescription += serviceDescription;
        }

        return calendarDescription;
    }

    public void insertEvent() {
        calendarIntent = new Intent(Intent.ACTION_INSERT);
        calendarIntent.setType("vnd.android.cursor.item/event");
        calendarIntent.putExtra(CalendarContract.Events.TITLE, trip.getName());
        calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, buildDescription());
        // Marked all day, so the begin and end times span whole days in the calendar entry.
        calendarIntent.putExtra(CalendarContract.Events.ALL_DAY, true);
        calendarIntent.putExtra("event_id", eventId);

        // The result of the insert screen comes back to TripOptionsActivity under request code
        // 100.
        TripOptionsActivity target = (TripOptionsActivity) context;
        target.startActivityForResult(calendarIntent, 100);
    }

    public void saveEventId(long eventResult) {
        // The long id is narrowed to int before the trip is saved.
        trip.setTripCalendarId((int )eventResult);
        DatabaseHelper.getInstance().saveTrip(trip, true);
    }

    public void viewEvent() {
        Uri eventUri = Uri.parse("content://com.android.calendar/events/" +
                String.valueOf(trip.getTripCalendarId()));
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(eventUri);
        context.startActivity(viewIntent);
    }

    public void addToCalendar() {

        // -1 means the trip has no event; the check short-circuits, so the provider is queried
        // only for a stored id. The stored id is reset to -1 and saved before the insert screen
        // opens, so an id that no longer exists is not kept. The caught ParseException is the
        // runtime android.net one.
        if (trip.getTripCalendarId() == -1 || isEventMissing()) {
            saveEventId(-1);
            try {
                insertEvent();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            viewEvent();
        }
    }

    public boolean isEventMissing() {

        String[] projection = new String[] {CalendarContract.Events._ID, CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTEND, CalendarContract.Events.DTSTART};

        Cursor cursor = App.getAppContext().getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                projection,
                "((" + CalendarContract.Events._ID + " = ?))",
                new String[] {"" + trip.getTripCalendarId()},
                null);

        // Missing when no row matches or the row has no start time.
        if (cursor.moveToNext()) {
            // A null DTSTART also reads as 0, so an event with no start counts as missing.
            return cursor.getLong(3) == 0;
        }
        return true;
    }
}
