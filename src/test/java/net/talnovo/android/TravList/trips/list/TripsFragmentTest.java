/*
 * Robolectric tests of the trips tab in BaseActivity. They cover its upcoming, past and shared
 * filters, the month strip, the tips shown when a filter is empty, and where a row's taps lead.
 * Trips are stored through SampleTrips on top of a fresh database and reference data. openTripsTab
 * then builds the activity and clicks the trips tab, idling the main looper after each step. Lists
 * fill from a loader, so the three-argument rows waits with TestData.await until the shown texts
 * equal the expected ones, then returns whatever is shown for the test to compare.
 */
package net.talnovo.android.TravList.trips.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.SampleTrips;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.TripDetails.Activities.TripDetailsActivity;
import net.talnovo.android.TravList.TripOptions.TripOptionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripsFragmentTest {

    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        SampleTrips.referenceData();
    }

    /**
     * Each test calls this only after storing its trips.
     */
    private void openTripsTab() {
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.action_trips).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of one view id in the rows the list shows. */
    private List<String> rows(int listId, int textId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // Reads only the attached children, in layout order, so rows scrolled out of view are not
        // listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Waits for the loader's answer to show these texts, and returns what the rows show. */
    private List<String> rows(int listId, int textId, List<String> expected) {
        // A click is followed by the loader's answer some time later, so the texts are polled
        // rather than read once.
        try {
            TestData.await(() -> rows(listId, textId).equals(expected));
        } catch (AssertionError | InterruptedException e) {
            // the assertion that follows shows what the rows hold
        }
        return rows(listId, textId);
    }

    @Test
    public void listsUpcomingPastAndSharedTripsByMonth() throws Exception {
        SampleTrips.trip("Riyadh week", 2, 9, 2);
        SampleTrips.trip("Riyadh again", 45, 50, 2);
        SampleTrips.trip("Last year", -300, -290, 2);
        SampleTrips.sharedTrip("Family trip", 10, 12, "Amina", "Haddad");
        openTripsTab();

        // Upcoming lists the two future trips in this order; the past and the shared trip are left
        // for their own filters.
        assertEquals(List.of("Riyadh week", "Riyadh again"), rows(R.id.rv_trips_list, R.id.tv_trip_name, List.of("Riyadh week", "Riyadh again")));
        // The month strip holds two entries with the two upcoming trips stored.
        assertEquals(2, rows(R.id.rv_month_filter, R.id.tv_month).size());
        // Tips stay hidden while the filter has trips.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_tips).getVisibility());

        activity.findViewById(R.id.tv_past).performClick();
        assertEquals(List.of("Last year"), rows(R.id.rv_trips_list, R.id.tv_trip_name, List.of("Last year")));

        activity.findViewById(R.id.tv_shared).performClick();
        assertEquals(List.of("Family trip"), rows(R.id.rv_trips_list, R.id.tv_trip_name, List.of("Family trip")));
        // The shared trip's status puts the sharer's first and last name after Shared by.
        assertEquals(List.of("Shared by Amina Haddad"), rows(R.id.rv_trips_list, R.id.tv_trip_status));

        // the tab's view is built again, and the next load fills its new list
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("tripFragment");
        // commitNow runs each transaction at once, so the detach is complete before the attach
        // starts.
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        activity.findViewById(R.id.tv_upcoming).performClick();
        assertEquals(List.of("Riyadh week", "Riyadh again"), rows(R.id.rv_trips_list, R.id.tv_trip_name, List.of("Riyadh week", "Riyadh again")));
    }

    @Test
    public void anEmptyTabShowsTheTips() throws Exception {
        SampleTrips.trip("Riyadh week", 2, 9, 2);
        openTripsTab();
        // Waits for the first load so that the shared filter's load is the one awaited next.
        rows(R.id.rv_trips_list, R.id.tv_trip_name, List.of("Riyadh week"));

        activity.findViewById(R.id.tv_shared).performClick();
        // The shared filter has no trips here; the tips start with the shared-empty string
        // resource, followed by two fixed tips.
        List<String> tips = rows(R.id.rv_tips, R.id.tv_tip_title, List.of(activity.getString(R.string.trips_empty_shared), "Check in online", "Keep your documents at hand"));
        assertEquals(List.of(activity.getString(R.string.trips_empty_shared), "Check in online", "Keep your documents at hand"), tips);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_tips).getVisibility());
        // The month strip is hidden while the filter is empty.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_month_filter).getVisibility());
    }

    @Test
    public void aRowOpensTheTripAndItsOptionsOpenTheTripOptions() throws Exception {
        Trip trip = SampleTrips.trip("Riyadh week", 2, 9, 2);
        openTripsTab();
        rows(R.id.rv_trips_list, R.id.tv_trip_name, List.of("Riyadh week"));
        // The only row, since one trip is stored.
        View row = ((RecyclerView) activity.findViewById(R.id.rv_trips_list)).getChildAt(0);

        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(trip.getUUID(), ((Trip) details.getSerializableExtra("trip")).getUUID());

        // The options icon inside the row starts TripOptionsActivity for the same trip rather than
        // the details screen that the row itself opens.
        row.findViewById(R.id.iv_options).performClick();
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(trip.getUUID(), ((Trip) options.getSerializableExtra("trip")).getUUID());
    }
}
