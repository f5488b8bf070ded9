/*
 * Exercises DatabaseHelper's queries for trips, services, segments and accounts against a database
 * emptied before each test. The trip helper saves each trip before returning it, so tests only add
 * services, flags or extra saves on top. The upcoming-trip tests pin down the selection rule:
 * future trips ordered by start and capped at five, with deleted ones left out; when nothing lies
 * ahead, only the single most recently ended trip is returned. One test sets SyncService.isSyncing
 * and the stored sync time by hand to check which services still count as waiting for sync.
 */
package net.talnovo.android.TravList.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        db = DatabaseHelper.getInstance();
    }

    /**
     * Dates are passed as "yyyy-MM-dd HH:mm:ss" strings in every test here. The second argument to
     * saveTrip is false throughout this class.
     */
    private Trip trip(String name, String start, String end) {
        Trip trip = new Trip();
        trip.setUUID(UUID.randomUUID());
        trip.setName(name);
        trip.setStartDate(start);
        trip.setEndDate(end);
        db.saveTrip(trip, false);
        return trip;
    }

    @Test
    public void storesTripWithServiceAndSegmentAndListsItAmongUpcomingTrips() {
        // The 2099 dates keep the trip in the future, whatever day the test runs.
        Trip trip = trip("Paris", "2099-05-01 10:00:00", "2099-05-08 18:00:00");
        // The service carries its trip both as an object and as a GUID string. The segment below
        // does the same with its service.
        TripService flight = new TripService();
        flight.setUUID(UUID.randomUUID());
        flight.setTrip(trip);
        flight.setTripGUID(trip.getUUID().toString());
        flight.setType("flight");
        flight.setStartDate("2099-05-01 10:00:00");
        flight.setEndDate("2099-05-01 12:00:00");
        FlightSegment segment = new FlightSegment();
        segment.setUUID(UUID.randomUUID());
        segment.setTripService(flight);
        segment.setServiceGUID(flight.getUUID().toString());
        ArrayList<FlightSegment> segments = new ArrayList<>();
        segments.add(segment);
        // The service and its segment list are saved in one call. The reads that follow look them
        // up by the trip's UUID and the service's UUID.
        db.saveTripServiceWithSegments(flight, segments);

        List<Trip> upcoming = db.getUpcomingTrips();
        assertEquals(1, upcoming.size());
        assertEquals("Paris", upcoming.get(0).getName());
        List<TripService> services = db.getTripServices(trip.getUUID());
        assertEquals(flight.getUUID(), services.get(0).getUUID());
        assertEquals(segment.getUUID(), db.getFlightSegments(flight.getUUID()).get(0).getUUID());

        // cancelled while a sync runs, which then records a later time: the service still goes with the next sync
        SyncService.isSyncing = true;
        db.cancelTrip(trip);
        SyncService.isSyncing = false;
        // The recorded sync time is set to current uptime plus 60 seconds, so a plain timestamp
        // comparison would treat the cancellation as already synced. The assertion below requires
        // the flight to be returned anyway.
        SharedPrefs.saveSyncData(DateUtils.getUptimeSeconds() + 60, App.getAppContext());
        assertEquals(flight.getUUID(), db.getTripServicesToSync().get(0).getUUID());
    }

    @Test
    public void demotingThePrimaryAccountMakesAnotherOnePrimary() throws Exception {
        // Both accounts are built by Gson from JSON with a random guid. Only the first one sets
        // is_primary.
        Account first = new Gson().fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"email\":\"a@example.com\",\"is_primary\":true}", Account.class);
        Account second = new Gson().fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"email\":\"b@example.com\"}", Account.class);
        db.getAccountDao().create(first);
        db.getAccountDao().create(second);

        // With two accounts and the primary one demoted, the only other account has to become
        // primary.
        db.demoteAccount(first);
        assertEquals(second.getUUID(), db.getPrimaryAccount().getUUID());
    }

    @Test
    public void upcomingTripsFallBackToTheLastEndedTripOnly() {
        // Both trips ended long ago. Only "Old" comes back, because its end (2001-01-05) is later
        // than that of "Older" (2000-01-05).
        trip("Old", "2001-01-01 10:00:00", "2001-01-05 10:00:00");
        trip("Older", "2000-01-01 10:00:00", "2000-01-05 10:00:00");

        List<Trip> upcoming = db.getUpcomingTrips();
        assertEquals(1, upcoming.size());
        assertEquals("Old", upcoming.get(0).getName());
    }

    @Test
    public void upcomingTripsAreCappedAtFiveAndSkipDeletedOnes() {
        // The string "2099-0" + i gives valid months only for single-digit i. Here it builds six
        // future trips starting on the first of months 01 to 06.
        for (int i = 1; i <= 6; i++) {
            trip("Trip " + i, "2099-0" + i + "-01 10:00:00", "2099-0" + i + "-05 10:00:00");
        }
        // The deleted trip starts in 2098, earlier than all six others, so it would be first in
        // the list if deleted trips were kept. It is saved a second time after setDeleted so that
        // the flag reaches the database.
        Trip deleted = trip("Deleted", "2098-01-01 10:00:00", "2098-01-02 10:00:00");
        deleted.setDeleted(true);
        db.saveTrip(deleted, false);

        List<Trip> upcoming = db.getUpcomingTrips();
        // Five of the six non-deleted future trips come back, led by Trip 1, which has the
        // earliest start.
        assertEquals(5, upcoming.size());
        assertEquals("Trip 1", upcoming.get(0).getName());
        for (Trip trip : upcoming) {
            assertTrue(!trip.getName().equals("Deleted"));
        }
    }
}
