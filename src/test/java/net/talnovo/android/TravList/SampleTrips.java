package net.talnovo.android.TravList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import net.talnovo.android.TravList.Base.SyncService;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.AccommodationService;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.Welcome.Loader.LoadTripByCodeTask;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

/**
 * Trips for the main screen and trip details tests, stored through the app's own code: the
 * bundled reference data imported by Base/SyncService as on first launch, trips saved as the
 * add-trip tab saves them, services as the add-service screens save them, and agency trips loaded
 * by code from the stand-in server.
 */
public final class SampleTrips {

    /**
     * GUIDs of rows in the bundled reference data. They resolve only after referenceData has run.
     */
    public static final UUID RIYADH = UUID.fromString("20728d07-8ecf-5e04-a1e0-361ec3155bd0");
    public static final UUID SAUDIA = UUID.fromString("460e7ce3-3712-54bb-808c-4313ab29012d");
    public static final UUID RUH = UUID.fromString("0d5c9ec6-c541-5085-845f-a002e0a6cbc4");
    public static final UUID JED = UUID.fromString("34ab6fa1-4643-5300-ae6a-f86c6446bd3e");
    public static final UUID CITY_TRANSFERS = UUID.fromString("fdeedd2c-54c5-5460-a055-0fd4e7a04705");

    private SampleTrips() {
    }

    /** Imports the bundled cities, countries, airports and airlines. */
    public static void referenceData() {
        // handleIntent runs the sync on the calling thread, so the data is stored when this
        // returns.
        Intent intent = new Intent(App.getAppContext(), SyncService.class).setAction("net.talnovo.travlist.Base.action.Sync");
        Robolectric.buildIntentService(SyncService.class, intent).handleIntent();
    }

    /**
     * Loads an agency's trip by its code from the stand-in server's trip store, as the add-trip
     * screens do, and returns it as stored.
     */
    public static Trip loadByCode(Activity activity, String code) throws Exception {
        // The server has to be running before the task sends its request.
        StandInServer.start();
        // The task finishes in the background. The wait ends once a trip with this code is stored,
        // and the stored row is what gets returned.
        new LoadTripByCodeTask(activity, "").execute(code);
        TestData.await(() -> DatabaseHelper.getInstance().getTripByCode(code) != null);
        return DatabaseHelper.getInstance().getTripByCode(code);
    }

    /** "yyyy-MM-dd HH:mm:ss", the given days and hours from now. */
    public static String at(int days, int hours) {
        // Negative values give past times. For example, at(-1, 0) is this time yesterday and at(2,
        // 3) is two days and three hours ahead.
        return DateUtils.addDuration(DateUtils.getNowDateTime(), 0, 0, days, hours, 0, 0);
    }

    /** A trip to Riyadh between the two days from now, with the given seen status (2 = seen). */
    public static Trip trip(String name, int fromDays, int toDays, int seenStatus) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        // The city is dereferenced below, so referenceData must have run first.
        City city = db.getCityByGuid(RIYADH);
        Trip trip = new Trip();
        trip.setName(name);
        trip.setSeenStatus(seenStatus);
        trip.setCity(city);
        trip.setCityGUID(city.getUUID().toString());
        trip.setCountryGUID(city.getCountryGUID());
        trip.setCountry(db.getCountryByGuid(UUID.fromString(city.getCountryGUID())));
        trip.setIsManual(true);
        // The name makes each trip's token distinct.
        trip.setSocialMediaToken("token-" + name);
        trip.setStartDate(at(fromDays, 0));
        trip.setEndDate(at(toDays, 0));
        // made while signed in, the trip is the primary account's
        Account account = db.getPrimaryAccount();
        if (account != null) {
            trip.setAccountGUID(account.getUUID().toString());
        }
        db.saveTrip(trip, false);
        return trip;
    }

    /** The signed-in (primary) account. */
    public static Account primaryAccount(String firstName, String lastName) {
        Account account = new Account();
        account.setUUID(UUID.randomUUID());
        account.setFirstName(firstName);
        account.setLastName(lastName);
        // Marked primary and active, so that trip() made after this assigns trips to it.
        account.setPrimary(true);
        account.setActive(true);
        DatabaseHelper.getInstance().saveAccount(account, false, false, true, false);
        return account;
    }

    /**
     * A trip that another account shared, as a shared trip loaded by code is stored: the sharing
     * account saved beside it and the trip marked shared.
     */
    public static Trip sharedTrip(String name, int fromDays, int toDays, String ownerFirstName, String ownerLastName) {
        // The owner is not primary, so it stays apart from the signed-in account.
        Account owner = new Account();
        owner.setUUID(UUID.randomUUID());
        owner.setFirstName(ownerFirstName);
        owner.setLastName(ownerLastName);
        DatabaseHelper.getInstance().saveAccount(owner, false, false, true, false);
        // trip() may assign the primary account first. That is overwritten by the owner, and the
        // trip is saved a second time.
        Trip trip = trip(name, fromDays, toDays, 2);
        trip.setAccountGUID(owner.getUUID().toString());
        trip.setSharedTrip(true);
        DatabaseHelper.getInstance().saveTrip(trip, false);
        return trip;
    }

    /**
     * A one-segment flight RUH to JED on Saudia, departing the given days and hours from now: the
     * segment as the flight search answers it, saved with its service as FlightSegmentsActivity
     * saves them.
     */
    public static FlightSegment flight(Trip trip, int days, int hours) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        // Parsed from JSON as the flight search answers it, so only GUIDs are set. For example,
        // flight(t, 1, 10) departs tomorrow 10 hours from now and lands 2 hours later.
        FlightSegment segment = new Gson().fromJson("{\"flight_number\":\"1020\",\"booking_reference\":\"BK7QX2\","
                + "\"ticket_number\":\"0652100000001\",\"passenger_first_name\":\"Amina\",\"passenger_last_name\":\"Haddad\","
                + "\"supplier_guid\":\"" + SAUDIA + "\",\"departure_airport_guid\":\"" + RUH + "\",\"arrival_airport_guid\":\"" + JED + "\","
                + "\"start_at\":\"" + at(days, hours) + "\",\"end_at\":\"" + at(days, hours + 2) + "\"}", FlightSegment.class);
        // The objects that the GUIDs name are looked up from the reference data.
        segment.setSupplier(db.getSupplierByGuid(SAUDIA));
        segment.setDepartureAirport(db.getAirport(RUH));
        segment.setArrivalAirport(db.getAirport(JED));

        TripService service = new TripService();
        service.setUUID(UUID.randomUUID());
        service.setType("flight");
        service.setFlightDirection("outbound");
        service.setTripGUID(trip.getUUID().toString());
        service.setManual(true);
        // The service spans the segment's parsed departure and arrival.
        service.setStartDate(segment.getDepartureDate());
        service.setEndDate(segment.getArrivalDate());
        // The segment and its service point at each other before they are saved together.
        segment.setServiceGUID(service.getUUID().toString());
        segment.setTripService(service);
        ArrayList<FlightSegment> segments = new ArrayList<>();
        segments.add(segment);
        db.saveTripServiceWithSegments(service, segments);
        return segment;
    }

    /** A hotel stay between the two days from now, saved as AccommodationActivity saves one. */
    public static TripService hotel(Trip trip, String name, String address, int fromDays, int toDays) {
        AccommodationService hotel = new AccommodationService();
        hotel.setUUID(UUID.randomUUID());
        hotel.setName(name);
        hotel.setAddress(address);
        // The hotel is in Riyadh whatever the trip's city.
        hotel.setCityGUID(RIYADH.toString());
        hotel.setManual(true);

        TripService service = new TripService();
        service.setUUID(UUID.randomUUID());
        service.setType("accommodation");
        service.setTripGUID(trip.getUUID().toString());
        service.setManual(true);
        service.setStartDate(at(fromDays, 0));
        service.setEndDate(at(toDays, 0));
        // For example, "Hilton" gives "HTL-6". Names of equal length share a reference.
        service.setBookingRef("HTL-" + name.length());
        service.setHotelAddress(address);
        service.setAccommodationService(hotel);
        service.setHotelGUID(hotel.getUUID().toString());
        DatabaseHelper.getInstance().saveTripService(service, true);
        return service;
    }

    /** A transfer in Riyadh with City Transfers, saved as TransferActivity saves one. */
    public static TripService transfer(Trip trip, int days, int hours, String pickUpAddress, String dropOffAddress) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        TripService service = new TripService();
        service.setUUID(UUID.randomUUID());
        service.setType("transfer");
        service.setTripGUID(trip.getUUID().toString());
        service.setManual(true);
        service.setStartDate(at(days, hours));
        // A transfer lasts one hour.
        service.setEndDate(at(days, hours + 1));
        service.setSupplier(db.getSupplierByGuid(CITY_TRANSFERS));
        service.setSupplierId(CITY_TRANSFERS.toString());
        service.setPickUpCity(db.getCityByGuid(RIYADH));
        service.setPickupLocationCityGUID(RIYADH.toString());
        service.setPickupLocationAddress(pickUpAddress);
        service.setDropOffCity(db.getCityByGuid(RIYADH));
        service.setDropoffLocationCityGUID(RIYADH.toString());
        service.setDropoffLocationAddress(dropOffAddress);
        db.saveTripService(service, true);
        return service;
    }

    /**
     * Sends a broadcast to the receivers that the activity registered, with the activity as their
     * context, as a device does (Robolectric hands them the activity's ContextImpl instead, which
     * the app's receivers that check for their screen ignore).
     */
    public static void broadcast(Activity activity, Intent intent) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            // Only this activity's receivers whose filter lists the action get the intent. Each is
            // called directly, on this thread.
            if (wrapper.context == activity.getBaseContext() && wrapper.intentFilter.hasAction(intent.getAction())) {
                wrapper.broadcastReceiver.onReceive(activity, intent);
            }
        }
        // Runs any work the receivers posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
