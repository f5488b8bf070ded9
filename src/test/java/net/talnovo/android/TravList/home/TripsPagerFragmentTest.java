/*
 * Robolectric tests of the home tab's trip pager in BaseActivity, run on a fresh database plus
 * SampleTrips reference data. Each test stores trips and their related rows first, then builds
 * BaseActivity with an empty intent and idles the main looper so the pager creates its pages. page
 * finds a pager child by its trip name, text reads one TextView from it, and tap clicks a view and
 * returns the intent that the click started. Together they let each page's texts, and each
 * action's target screen and extras, be checked.
 */
package net.talnovo.android.TravList.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertActivity;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.Weather;
import net.talnovo.android.TravList.POI.Activities.PointsOfInterestActivity;
import net.talnovo.android.TravList.SampleTrips;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.TripDetails.Activities.TripDetailsActivity;
import net.talnovo.android.TravList.TripOptions.TripOptionsActivity;
import net.talnovo.android.TravList.Util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripsPagerFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        SampleTrips.referenceData();
    }

    /**
     * Looks only at the pager's attached children and returns null when no name matches;
     * assertNotNull, or a NullPointerException in text, then fails the test.
     */
    private static View page(ViewPager pager, String tripName) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (tripName.equals(((TextView) page.findViewById(R.id.tv_trip_name)).getText().toString())) return page;
        }
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aPagePerCurrentOrUpcomingTripWithCityDatesCounterAndWeather() {
        Trip current = SampleTrips.trip("Riyadh week", -1, 5, 2);
        SampleTrips.hotel(current, "Nakheel Inn", "King Fahd Road 12", 1, 5);
        // The test name and the count of two below show that only the current and the upcoming
        // trip get pages; Over is not among them.
        SampleTrips.trip("Later", 20, 25, 2);
        SampleTrips.trip("Over", -30, -25, 2);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the weather service's answer, as it broadcasts it
        HashMap<UUID, Weather> weather = new HashMap<>();
        // Weather is keyed by the trip's UUID. The 21°C asserted below matches 294.15 read as
        // kelvin, since 294.15 − 273.15 = 21.
        weather.put(current.getUUID(), new Weather("{\"main\":{\"temp\":294.15},\"weather\":[{\"icon\":\"01d\"}]}", false));
        SampleTrips.broadcast(activity, new Intent("weather_finished").putExtra("weatherData", weather));
        // The home tab is clicked and the looper idled after the broadcast, so the page read below
        // reflects the weather it carried.
        activity.findViewById(R.id.action_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_trips);
        // Two pages: the current trip and Later.
        assertEquals(2, pager.getAdapter().getCount());
        View page = page(pager, "Riyadh week");
        assertNotNull(page);
        assertEquals("Attractions in Riyadh", text(page, R.id.txt_poi_destination));
        // Compared with DateUtils' own output, so the test follows the app's date formatting
        // without hard-coding text.
        assertEquals(DateUtils.formatDateRange(current.getStartDate(), current.getEndDate(), false), text(page, R.id.tv_time_interval));
        assertEquals("Week " + DateUtils.getWeekOfYear(current.getStartDate()), text(page, R.id.tv_week));
        // the next service, the hotel, is a day away: the counter runs
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_timer).getVisibility());
        // One service row, the hotel added above.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) page.findViewById(R.id.rv_services)).getAdapter().getItemCount());
        assertEquals("21°C", text(page, R.id.txt_temperature));
    }

    @Test
    public void aSharedTripWhoseOwnerIsNotStoredStillHasItsPage() {
        // shared by an account this phone has not stored
        Trip trip = SampleTrips.trip("Family trip", 10, 12, 2);
        // An owner guid that matches no stored account.
        trip.setAccountGUID(UUID.randomUUID().toString());
        trip.setSharedTrip(true);
        // Saved again because SampleTrips.trip stored the trip before the owner and the shared
        // flag were changed.
        DatabaseHelper.getInstance().saveTrip(trip, false);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The status reads only Shared by, with no name after it.
        assertEquals("Shared by", text(page((ViewPager) activity.findViewById(R.id.vp_trips), "Family trip"), R.id.tv_trip_status));
    }

    /**
     * getNextStartedActivity takes the recorded intent off Robolectric's queue, so each tap
     * returns the intent of its own click, or null if the click started nothing.
     */
    private static Intent tap(BaseActivity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void thePageActionsGoWhereTheMainScreenSendsThem() {
        Trip trip = SampleTrips.trip("Jeddah hop", 2, 9, 2);
        FlightSegment segment = SampleTrips.flight(trip, 3, 0);
        // The alert's JSON names the segment's guid; setFlightSegment links the segment object as
        // well before the alert is saved.
        FlightAlert alert = new Gson().fromJson("{\"text\":\"Gate changed to B4\",\"alert_guid\":\"a-1\",\"trip_service_flight_segment_guid\":\""
                + segment.getUUID() + "\"}", FlightAlert.class);
        alert.setFlightSegment(segment);
        DatabaseHelper.getInstance().saveFlightAlert(alert, false);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is looked up only after the activity is built and the looper idled, because the
        // pager creates its pages then.
        View page = page((ViewPager) activity.findViewById(R.id.vp_trips), "Jeddah hop");

        assertEquals(TripOptionsActivity.class.getName(), tap(activity, page.findViewById(R.id.iv_options)).getComponent().getClassName());
        Intent details = tap(activity, page.findViewById(R.id.iv_country));
        assertEquals(TripDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The trip travels as a serializable extra, so the UUID is compared rather than the
        // object.
        assertEquals(trip.getUUID(), ((Trip) details.getSerializableExtra("trip")).getUUID());
        Intent poi = tap(activity, page.findViewById(R.id.ll_attractions));
        assertEquals(PointsOfInterestActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals(trip.getUUID(), ((Trip) poi.getSerializableExtra("trip")).getUUID());

        // The alert badge counts the one saved alert.
        assertEquals("1", text(page, R.id.txt_offers_numbers));
        Intent alerts = tap(activity, page.findViewById(R.id.rl_container_image_alert));
        assertEquals(FlightAlertActivity.class.getName(), alerts.getComponent().getClassName());
        assertEquals("Jeddah hop", alerts.getStringExtra("tripName"));
        // The alerts screen gets the trip's name and a serialized list of its flight segments; the
        // first entry is the segment that holds the alert.
        assertEquals(segment.getUUID(), ((FlightSegment) ((ArrayList<?>) alerts.getSerializableExtra("flightSegments")).get(0)).getUUID());
    }
}
