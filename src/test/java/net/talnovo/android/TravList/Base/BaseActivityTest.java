/*
 * Starts the main tabbed screen, BaseActivity, over a fresh database with SampleTrips reference
 * data. It checks that the bottom tabs swap fragments, the badge counts, the disabled home tab
 * when there are no trips, the launch extras that forward to another screen, and the service sheet
 * reached from the home trip card. Each test adds its trips or account before building the
 * activity, because the screen reads the database as it starts. After each start or tap, the main
 * looper is idled so posted fragment transactions and updates run before the assertions.
 */
package net.talnovo.android.TravList.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.AccommodationActivity;
import net.talnovo.android.TravList.AddTrip.Activities.TransferActivity;
import net.talnovo.android.TravList.AddTrip.fragments.QrCodeTripFragment;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertActivity;
import net.talnovo.android.TravList.Models.ChatMessage;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.SampleTrips;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Tools.home.ToolsFragment;
import net.talnovo.android.TravList.TripDetails.Activities.TripDetailsActivity;
import net.talnovo.android.TravList.UI.TripOptionsSheet;
import net.talnovo.android.TravList.home.fragments.TripsPagerFragment;
import net.talnovo.android.TravList.settings.SettingsFragment;
import net.talnovo.android.TravList.trips.list.TripsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        SampleTrips.referenceData();
    }

    /**
     * setup takes the activity through create, start and resume; idling afterwards drains the work
     * those steps posted.
     */
    private static BaseActivity open(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(BaseActivity activity) {
        // The container holds the fragment of the current tab; a null result fails the instanceof
        // checks.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tap(BaseActivity activity, int tab) {
        // The menu item id also finds the item's view inside the bottom navigation, so a click on
        // it acts like a tap on the tab.
        activity.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabShowsItsFragment() {
        // One trip is enough to enable the home tab; without trips the screen falls back to the
        // trips list (see homeTabIsDisabledWithoutTrips).
        SampleTrips.trip("Riyadh week", 2, 9, 2);
        BaseActivity activity = open(new Intent());

        assertTrue(shown(activity) instanceof TripsPagerFragment);
        tap(activity, R.id.action_trips);
        assertTrue(shown(activity) instanceof TripsFragment);
        tap(activity, R.id.action_add_trip);
        assertTrue(shown(activity) instanceof QrCodeTripFragment);
        tap(activity, R.id.action_tools);
        assertTrue(shown(activity) instanceof ToolsFragment);
        tap(activity, R.id.action_settings);
        assertTrue(shown(activity) instanceof SettingsFragment);
        tap(activity, R.id.action_home);
        assertTrue(shown(activity) instanceof TripsPagerFragment);
    }

    @Test
    public void badgesCountUnseenTripsAndUnreadMessages() {
        // Three trips that differ in their last argument; the badge is expected to count two of
        // them, the ones named New and Updated.
        SampleTrips.trip("New", 2, 9, 0);
        SampleTrips.trip("Updated", 20, 25, 1);
        SampleTrips.trip("Seen", 30, 35, 2);
        BaseActivity activity = open(new Intent());

        TextView trips = (TextView) activity.findViewById(R.id.tv_badge_trips);
        TextView chat = (TextView) activity.findViewById(R.id.tv_badge_chat);
        assertEquals(View.VISIBLE, trips.getVisibility());
        assertEquals("2", trips.getText().toString());
        // With nothing unread, the chat badge is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, chat.getVisibility());

        ChatMessage message = new ChatMessage();
        message.setThreadGUID("thread-1");
        message.setText("Your transfer is confirmed");
        DatabaseHelper.getInstance().saveChatMessage(message, true);
        // The badge updates from the saved message after the looper idles, without reopening the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals("1", chat.getText().toString());
    }

    @Test
    public void homeTabIsDisabledWithoutTrips() {
        BaseActivity activity = open(new Intent());

        ViewGroup home = (ViewGroup) activity.findViewById(R.id.action_home);
        assertFalse(home.isClickable());
        // A disabled home tab is shown by half alpha on its first child and by not being
        // clickable.
        assertEquals(0.5f, home.getChildAt(0).getAlpha(), 0.001);
        // The selection moves to the trips tab and its fragment is shown.
        assertEquals(R.id.action_trips, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(shown(activity) instanceof TripsFragment);
    }

    @Test
    public void launchIntentOpensTheFlightAlertOrTheTrip() {
        Trip trip = SampleTrips.trip("Jeddah hop", 2, 9, 2);
        FlightSegment segment = SampleTrips.flight(trip, 3, 0);

        // The "action" extra chooses the target: "6" with a flight segment's GUID starts
        // FlightAlertActivity with the trip name and a list holding that segment.
        BaseActivity alert = open(new Intent().putExtra("action", "6").putExtra("guid", segment.getUUID().toString()));
        Intent started = shadowOf(alert).getNextStartedActivity();
        assertEquals(FlightAlertActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Jeddah hop", started.getStringExtra("tripName"));
        assertEquals(segment.getUUID(), ((FlightSegment) ((ArrayList<?>) started.getSerializableExtra("flightSegments")).get(0)).getUUID());

        // "2" with a trip GUID starts TripDetailsActivity carrying that trip.
        BaseActivity details = open(new Intent().putExtra("action", "2").putExtra("guid", trip.getUUID().toString()));
        started = shadowOf(details).getNextStartedActivity();
        assertEquals(TripDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(trip.getUUID(), ((Trip) started.getSerializableExtra("trip")).getUUID());
    }

    @Test
    public void theOwnersHomeCardAddsAServiceThroughTheServiceSheet() {
        // A primary account is stored before the trip so the home card offers to add a service.
        SampleTrips.primaryAccount("Amina", "Haddad");
        Trip trip = SampleTrips.trip("Riyadh week", 2, 9, 2);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BaseActivity activity = controller.get();
        // The first page of the trips pager holds the card's list of services.
        RecyclerView services = (RecyclerView) ((ViewPager) activity.findViewById(R.id.vp_trips)).getChildAt(0).findViewById(R.id.rv_services);

        // no services yet: the one row adds one
        assertEquals(1, services.getAdapter().getItemCount());
        services.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TripOptionsSheet sheet = (TripOptionsSheet) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TripOptionsSheet).findFirst().get();
        GridView kinds = (GridView) sheet.getDialog().findViewById(R.id.gridview);
        // Four kinds of service are offered in the sheet's grid.
        assertEquals(4, kinds.getAdapter().getCount());

        // a row first made for the flight and reused for accommodation opens accommodation
        View flightRow = kinds.getAdapter().getView(0, null, kinds);
        // The view made for position 0 is passed back in as the recycled view for position 1; the
        // click must follow position 1 and start AccommodationActivity, not the flight screen.
        kinds.getAdapter().getView(1, flightRow, kinds).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent accommodation = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccommodationActivity.class.getName(), accommodation.getComponent().getClassName());
        assertEquals(trip.getUUID(), ((Trip) accommodation.getSerializableExtra("trip")).getUUID());
        assertEquals("Riyadh", ((City) accommodation.getSerializableExtra("city")).getName());
        // Choosing a kind dismisses the sheet.
        assertFalse(sheet.isAdded());

        // the sheet is open again when the phone turns: the restored sheet adds the service
        services.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds it again, as a rotation does; the sheet is
        // then found again among the restored fragments.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        sheet = (TripOptionsSheet) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TripOptionsSheet).findFirst().get();
        kinds = (GridView) sheet.getDialog().findViewById(R.id.gridview);
        // Position 2 in the restored sheet starts TransferActivity, and the sheet is dismissed
        // afterwards.
        kinds.getAdapter().getView(2, null, kinds).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TransferActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sheet.isAdded());
    }
}
