/*
 * Builds one account, one trip, one flight service and one flight segment from JSON strings parsed
 * by Gson. It saves them through DatabaseHelper in that order, so each later record can name the
 * guid of one saved before it. The trip runs from a day before now to five days after, and the
 * flight departs the given number of minutes from now. The records expose all four objects to the
 * tests in this package.
 */
package net.talnovo.android.TravList.Services;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Util.DateUtils;

/**
 * Test data: a traveller's primary account and a trip under way with one flight, saved on the
 * device as the app saves them a minute before (not yet synced).
 */
public final class LocalTrip {

    public final Account account;
    public final Trip trip;
    public final TripService flight;
    public final FlightSegment segment;

    /** A trip to the city (guids may be null) with one flight departing in the given minutes. */
    public LocalTrip(String flightNumber, int departsInMinutes, String cityGuid, String countryGuid) {
        Gson gson = new Gson();
        DatabaseHelper db = DatabaseHelper.getInstance();
        // The same value fills created_at and updated_at on all four records: 60 less than what
        // DateUtils.getUptimeSeconds returns.
        long now = DateUtils.getUptimeSeconds() - 60;
        String accountGuid = UUID.randomUUID().toString();
        // The email uses the first eight characters of the random account guid, so it changes with
        // each instance.
        account = gson.fromJson("{\"guid\":\"" + accountGuid + "\",\"first_name\":\"Sara\",\"last_name\":\"Haddad\","
                + "\"email\":\"sara." + accountGuid.substring(0, 8) + "@example.com\",\"is_primary\":true,\"is_active\":true,"
                + "\"created_at\":" + now + ",\"updated_at\":" + now + "}", Account.class);
        db.saveAccount(account, false, false, true, false);

        // at(-24 * 60) and at(5 * 24 * 60) are 1,440 minutes back and 7,200 minutes ahead, so now
        // falls inside the trip.
        trip = gson.fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"name\":\"Business trip\",\"account_guid\":\"" + accountGuid
                + "\",\"start_date\":\"" + at(-24 * 60) + "\",\"end_date\":\"" + at(5 * 24 * 60) + "\",\"is_manual\":true,"
                + "\"created_at\":" + now + ",\"updated_at\":" + now + "}", Trip.class);
        trip.setCityGUID(cityGuid);
        trip.setCountryGUID(countryGuid);
        // The City and Country objects are looked up only for guids that are not null. With null
        // guids, the guid fields are set to null and the objects stay unset.
        if (cityGuid != null) trip.setCity(db.getCityByGuid(UUID.fromString(cityGuid)));
        if (countryGuid != null) trip.setCountry(db.getCountryByGuid(UUID.fromString(countryGuid)));
        // Saved with saveTripManual, unlike SampleTrips, which uses saveTrip.
        db.saveTripManual(trip);

        // The service's start equals the segment's departure, and the service is given no end
        // date.
        flight = gson.fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"trip_guid\":\"" + trip.getGuid() + "\",\"type\":\"flight\","
                + "\"account_guid\":\"" + accountGuid + "\",\"start_at\":\"" + at(departsInMinutes) + "\",\"is_manual\":true,"
                + "\"created_at\":" + now + ",\"updated_at\":" + now + "}", TripService.class);
        flight.setTrip(trip);
        // The segment ends 180 minutes after it departs, between two fixed airport guids.
        segment = gson.fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"trip_service_guid\":\"" + flight.getGuid() + "\","
                + "\"flight_number\":\"" + flightNumber + "\",\"start_at\":\"" + at(departsInMinutes) + "\",\"end_at\":\""
                + at(departsInMinutes + 180) + "\",\"departure_airport_guid\":\"0d5c9ec6-c541-5085-845f-a002e0a6cbc4\","
                + "\"arrival_airport_guid\":\"16e89a98-77bc-5eee-90a5-b939c059eef9\",\"is_manual\":true,"
                + "\"created_at\":" + now + ",\"updated_at\":" + now + "}", FlightSegment.class);
        segment.setTripService(flight);
        ArrayList<FlightSegment> segments = new ArrayList<>();
        segments.add(segment);
        // The service and its single segment are saved in one call.
        db.saveTripServiceWithSegments(flight, segments);
    }

    /** The local date and time the given minutes from now, as the app writes it. */
    public static String at(int minutesFromNow) {
        // For example, at(90) at 10:00 gives the same date at 11:30:00. The long literal keeps the
        // product from overflowing an int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + minutesFromNow * 60000L));
    }
}
