package net.talnovo.android.TravList.POI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.SampleTrips;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;

import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * The way into the destination guide screens as a user takes it: a trip to a bundled city saved
 * as the add-trip tab saves it, the main screen showing its card, and the card's buttons.
 */
final class Guides {

    private Guides() {
    }

    /** A fresh database with the bundled reference data, and the stand-in server running. */
    static void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        SampleTrips.referenceData();
    }

    /** A current trip to the stored city of that name. */
    static Trip trip(String cityName) throws Exception {
        // -1 puts the start one day back, and the end is five days ahead, so the trip is under way
        // now.
        return trip(cityName, -1);
    }

    /** A trip to the stored city of that name, starting the given days from now. */
    static Trip trip(String cityName, int fromDays) throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance();
        // get(0) throws if no stored city has exactly this name, so the name must match the
        // reference data.
        City city = db.getCityDao().queryForEq("name", cityName).get(0);
        Trip trip = new Trip();
        trip.setName(cityName + " trip");
        trip.setSeenStatus(2);
        trip.setCity(city);
        trip.setCityGUID(city.getUUID().toString());
        trip.setCountryGUID(city.getCountryGUID());
        // The country GUID is kept as a string and turned into a UUID for the lookup. A malformed
        // value throws here.
        trip.setCountry(db.getCountryByGuid(UUID.fromString(city.getCountryGUID())));
        trip.setIsManual(true);
        // The random suffix gives every trip its own token, even when one test saves several
        // trips.
        trip.setSocialMediaToken("token-" + UUID.randomUUID());
        trip.setStartDate(SampleTrips.at(fromDays, 0));
        // The end is always five days from now, so fromDays must stay below 5 for the end to fall
        // after the start.
        trip.setEndDate(SampleTrips.at(5, 0));
        db.saveTrip(trip, false);
        return trip;
    }

    /** The main screen, showing the trips' cards. */
    static BaseActivity home() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        // Idling lets the work the screen posted after setup run, so the trip cards exist before
        // onCard searches for them.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** A view on the trip's card on the main screen. */
    static View onCard(BaseActivity home, Trip trip, int id) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_trips);
        // Only pages the pager currently holds as children are searched. A card the pager has not
        // created is reported as missing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (trip.getName().equals(((TextView) page.findViewById(R.id.tv_trip_name)).getText().toString())) {
                return page.findViewById(id);
            }
        }
        throw new AssertionError("no card for " + trip.getName());
    }

    /** Clicks the view and opens the screen it started. */
    static Activity tap(Activity from, View view) {
        // The click only posts work. Idling runs it before the started screen is taken.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Start.next(from);
    }

    /** The points of interest screen opened from the trip's card, once its guide has loaded. */
    static Activity attractions(Trip trip) throws Exception {
        BaseActivity home = home();
        Activity screen = tap(home, onCard(home, trip, R.id.ll_attractions));
        RecyclerView sections = (RecyclerView) screen.findViewById(R.id.rv_sections);
        // The adapter is set only once the guide has loaded. Returning earlier would hand back a
        // screen with no sections.
        TestData.await(() -> sections.getAdapter() != null);
        return screen;
    }

    /**
     * Waits for the tasks the screens started to end: the app's AsyncTasks run one after another,
     * so a task queued now runs once they are done; then their results are posted.
     */
    static void finishTasks() throws InterruptedException {
        // A task queued on the serial executor runs after every task queued before it, so the
        // countdown marks that all of them have ended.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The wait gives up after ten seconds without failing, so a task still running shows up as
        // a later assertion failure.
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recycler's rows, laid out on a tall screen. */
    static List<View> rows(RecyclerView list) {
        // A 6000 px tall layout lets the recycler make every row a child at once. A row beyond
        // that height would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The text of the row's view with that id. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of the recycler whose view with that id shows the text. */
    static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            // Rows without a view of this id, such as description rows, are skipped before text()
            // would cast a missing view.
            if (row.findViewById(id) != null && text.equals(text(row, id))) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /** The section screen of the guide opened from the points of interest screen. */
    static Activity section(Activity attractions, String name) {
        RecyclerView sections = (RecyclerView) attractions.findViewById(R.id.rv_sections);
        return tap(attractions, row(sections, R.id.tv_options_name, name).findViewById(R.id.container));
    }

    /** The point of interest opened from a section screen. */
    static Activity poi(Activity section, String title) {
        RecyclerView pois = (RecyclerView) section.findViewById(R.id.rv_pois);
        return tap(section, row(pois, R.id.tv_title, title).findViewById(R.id.container));
    }
}
