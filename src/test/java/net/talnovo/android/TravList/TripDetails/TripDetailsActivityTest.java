/*
 * Tests the trip details screen on sample data. setUp stores reference data and a trip with a
 * hotel, a flight and a transfer. The helpers open the details either from the home screen card or
 * as a push notification opens them. They also find the pager page that holds a given view and
 * join the two texts of a details line. The tests cover the order and content of the pages,
 * copying the check-in code, the collapsing header's counter and stopover rows in a recycled
 * holder. They also cover the page kept after other screens close and trips loaded by an agency
 * code.
 */
package net.talnovo.android.TravList.TripDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertActivity;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.SampleTrips;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.TripDetails.Activities.TripDetailsActivity;
import net.talnovo.android.TravList.TripDetails.adapter.TripSegmentAdapter;
import net.talnovo.android.TravList.TripDetails.checkin.CheckinCopyOptionFragment;
import net.talnovo.android.TravList.Util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TripDetailsActivityTest {

    /**
     * Set in setUp. It is read for the seen status in the first test and passed to the segment
     * adapter.
     */
    private Trip trip;
    /**
     * The flight's segment. Tests read its dates and its UUID, which ties the flight alert to it.
     */
    private FlightSegment segment;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        SampleTrips.referenceData();
        trip = SampleTrips.trip("Jeddah hop", 2, 9, 0);
        // The services are stored as hotel, flight, then transfer, yet the first test expects
        // flight, transfer, hotel. The screen therefore orders them itself, not by when they were
        // stored.
        SampleTrips.hotel(trip, "Nakheel Inn", "King Fahd Road 12", 5, 8);
        segment = SampleTrips.flight(trip, 3, 0);
        SampleTrips.transfer(trip, 3, 3, "Jeddah airport, arrivals", "Corniche Road 5");
    }

    /** Opens the trip from its card on the home screen, as the user does. */
    private TripDetailsActivity openFromHome() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        // Idling lets the trip cards load and lay out before the first card is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager cards = (ViewPager) home.findViewById(R.id.vp_trips);
        cards.getChildAt(0).findViewById(R.id.iv_country).performClick();
        // Start.next is expected to give back the activity the tap started; the cast fails if that
        // is not the details.
        TripDetailsActivity details = (TripDetailsActivity) Start.next(home);
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /** The page of the details pager that holds the given view. */
    private static View page(Activity activity, int id) {
        // The pager's children are the pages built so far and need not follow page order. That is
        // why the search goes by a view id only one kind of page has.
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vp_services);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) return pager.getChildAt(i);
        }
        // Reached when no built page holds the id. The callers dereference the result at once, so
        // the page has to be built first, which the idle after each setCurrentItem ensures.
        return null;
    }

    /** The two texts of one of the details lines. */
    private static String line(View parent, int id) {
        View line = parent.findViewById(id);
        // The result has the form "left|right", for example "(Riyadh)|(Jeddah)" for the city line.
        return ((TextView) line.findViewById(R.id.txt_left)).getText() + "|" + ((TextView) line.findViewById(R.id.txt_right)).getText();
    }

    @Test
    public void showsTheServicesInOrderWithSegmentsTimesAddressesAndSuppliers() {
        TripDetailsActivity details = openFromHome();

        // There is one page per stored service, three in all.
        assertEquals(3, ((ViewPager) details.findViewById(R.id.vp_services)).getAdapter().getCount());
        // three service icons with dividers between them
        assertEquals(5, ((RecyclerView) details.findViewById(R.id.rv_services)).getAdapter().getItemCount());

        // the flight departs first: its page is the first one, its segment in its list
        ViewPager pager = (ViewPager) details.findViewById(R.id.vp_services);
        // The pager opens on the page that departs first, index 0, because the card gives no
        // position.
        assertEquals(0, pager.getCurrentItem());
        // The first child of the flight page's segment list is the trip's single segment.
        View row = ((RecyclerView) page(details, R.id.rcv).findViewById(R.id.rcv)).getChildAt(0);
        assertEquals("King Khalid International Airport|King Abdulaziz International Airport", line(row, R.id.tdsldw_departure_arrival_city_airports));
        assertEquals("(Riyadh)|(Jeddah)", line(row, R.id.tdsldw_departure_arrival_city));
        assertEquals(DateUtils.formatDate(segment.getDepartureDate()) + "|" + DateUtils.formatDate(segment.getArrivalDate()), line(row, R.id.txt_departure_arrival_date));
        // Only the departure time is checked, formatted with the activity as its context.
        assertEquals(DateUtils.formatTime(segment.getDepartureDate(), details), ((TextView) row.findViewById(R.id.txt_hour_left)).getText().toString());
        assertEquals(details.getString(R.string.flight_number) + "|1020", line(row, R.id.txt_flight_number));
        assertEquals(details.getString(R.string.booking_ref) + "|BK7QX2", line(row, R.id.txt_booking_ref));
        // the airline's baggage page
        assertEquals(details.getString(R.string.luggage) + "|www.saudia.com", line(row, R.id.tdsi_lagguage));

        // then the transfer, with its places and its company
        pager.setCurrentItem(1);
        // Idling builds the transfer's page, so page() can find it.
        shadowOf(Looper.getMainLooper()).idle();
        View transfer = page(details, R.id.iv_bottom);
        // Each side shows the city, a line break, then the address, for example "Riyadh\nCorniche
        // Road 5".
        assertEquals("Riyadh\nJeddah airport, arrivals|Riyadh\nCorniche Road 5", line(transfer, R.id.tdsldw_departure_arrival_city_airports));
        assertEquals(details.getString(R.string.company_name) + "|City Transfers", line(transfer, R.id.tdsldw_company_name));
        // the transfer is still to come: its route leads to the pick-up
        transfer.findViewById(R.id.options).findViewById(R.id.img_1).performClick();
        // The map intent's data is a geo URI whose query is the encoded pick-up address, not the
        // drop-off.
        assertEquals("geo:0,0?q=" + Uri.encode("Jeddah airport, arrivals"), shadowOf(details).getNextStartedActivity().getDataString());

        // the hotel last
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Of the built pages, only the hotel's holds the address view.
        View hotel = page(details, R.id.tv_address_value);
        assertEquals("Nakheel Inn", ((TextView) hotel.findViewById(R.id.tv_service_name)).getText().toString());
        assertEquals("King Fahd Road 12", ((TextView) hotel.findViewById(R.id.tv_address_value)).getText().toString());
        // the trip now counts as seen
        assertEquals(2, DatabaseHelper.getInstance().getTripByGuid(trip.getUUID()).getSeenStatus());
    }

    @Test
    public void checkInCopiesTheBookingCodeAndOpensTheAirlinesPage() throws Exception {
        // the airline's baggage page is given as its bare site
        UpdateBuilder<Supplier, UUID> baggage = DatabaseHelper.getInstance().getSupplierDao().updateBuilder();
        // The Saudia supplier's baggage page is changed in the database before the screen opens,
        // so the screen reads the new value.
        baggage.updateColumnValue("baggage_policy_url", "https://www.saudia.com").where().eq("guid", SampleTrips.SAUDIA);
        baggage.update();
        TripDetailsActivity details = openFromHome();

        // On the flight page, the first option opens the check-in copy options.
        page(details, R.id.rcv).findViewById(R.id.options).findViewById(R.id.img_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The options are added as a fragment over the whole content view, so they are found by
        // android.R.id.content.
        CheckinCopyOptionFragment options = (CheckinCopyOptionFragment) details.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(options);
        // All three copy fields must be shown.
        for (int id : new int[] {R.id.txt_flight_number, R.id.txt_booking_ref, R.id.txt_ticket_number}) {
            assertEquals(View.VISIBLE, options.getView().findViewById(id).getVisibility());
        }

        options.getView().findViewById(R.id.txt_booking_ref).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the booking reference copies "BK7QX2" to the clipboard and opens the browser at
        // the same time.
        assertEquals("BK7QX2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.saudia.com/checkin", browser.getDataString());
        // Idling runs the removal of the options fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // the options close once the page opens
        assertFalse(options.isAdded());

        ((RecyclerView) page(details, R.id.rcv).findViewById(R.id.rcv)).getChildAt(0).findViewById(R.id.tdsi_lagguage).performClick();
        // The baggage line opens the stored site as it is, with nothing appended.
        assertEquals("https://www.saudia.com", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void aCollapsedPageShowsItsCounterAgainWhenExpanded() {
        TripDetailsActivity details = openFromHome();
        View flight = page(details, R.id.rcv);
        AppBarLayout bar = (AppBarLayout) flight.findViewById(R.id.appbar);
        // Passing false as the second argument collapses the bar at once, with no animation.
        bar.setExpanded(false, false);
        // A second of clock time lets the counter's scale change settle, so it reads 0 when
        // collapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, flight.findViewById(R.id.tc).getScaleX(), 0.01);

        // the pager builds the hotel's page beside the transfer's, then comes back
        ViewPager pager = (ViewPager) details.findViewById(R.id.vp_services);
        // The detour to the transfer's page and back must not stop the counter from returning to
        // scale 1 when the bar expands.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        bar.setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, flight.findViewById(R.id.tc).getScaleX(), 0.01);
    }

    @Test
    public void aSegmentRowRecycledFromTheLastSegmentShowsItsStopover() {
        TripDetailsActivity details = openFromHome();
        RecyclerView list = (RecyclerView) page(details, R.id.rcv).findViewById(R.id.rcv);
        // a connection: 90 minutes between the first leg and the last
        FlightSegment first = new Gson().fromJson("{\"stop_over_duration\":\"5400\",\"start_at\":\""
                + SampleTrips.at(3, -3) + "\",\"end_at\":\"" + SampleTrips.at(3, -2) + "\"}", FlightSegment.class);
        // The list holds the parsed leg first and the setUp segment last.
        RecyclerView.Adapter adapter = new TripSegmentAdapter(details, Arrays.asList(first, segment), trip, null, false);
        // A single holder is bound twice to mimic recycling.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        // The last segment has no stopover after it, so the stopover view is hidden.
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.so_view).getVisibility());
        // Rebinding the same holder to the first leg has to show the view again, so binding sets
        // visibility each time instead of only hiding it.
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.so_view).getVisibility());
    }

    @Test
    public void comingBackFromTheFlightAlertsOnAnotherServicesPage() {
        // two transfers come before the flight, which is the third page
        SampleTrips.transfer(trip, 2, 0, "King Fahd Road 12", "Olaya Street 3");
        SampleTrips.transfer(trip, 2, 1, "Olaya Street 3", "King Fahd Road 12");
        // The alert names the segment's GUID in its JSON and is also linked to the segment object
        // before it is saved.
        FlightAlert alert = new Gson().fromJson("{\"text\":\"Gate changed to B4\",\"alert_guid\":\"a-1\",\"trip_service_flight_segment_guid\":\""
                + segment.getUUID() + "\"}", FlightAlert.class);
        alert.setFlightSegment(segment);
        DatabaseHelper.getInstance().saveFlightAlert(alert, false);
        // Position 2 opens the details straight on the flight's page, the third of five: three
        // transfers, the flight and the hotel.
        ActivityController<TripDetailsActivity> controller = Robolectric.buildActivity(TripDetailsActivity.class,
                new Intent().putExtra("trip", trip).putExtra("position", 2)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TripDetailsActivity details = controller.get();
        // Only the flight page has an alert counter. Its second option opens the flight alerts.
        page(details, R.id.alert_number).findViewById(R.id.img_2).performClick();
        assertEquals(FlightAlertActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming stands for leaving to the alerts and coming back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // on the hotel's page, the last, another screen is opened and closed twice
        ViewPager pager = (ViewPager) details.findViewById(R.id.vp_services);
        // The hotel is the last page, index 4 of the five.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After two more round trips the pager must still be on page 4.
        assertEquals(4, ((ViewPager) details.findViewById(R.id.vp_services)).getCurrentItem());
    }

    /** Loads an agency's trip by its code and opens its details as its push notification opens them. */
    private static TripDetailsActivity loadAndOpen(String code) throws Exception {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        // The trip loaded by its code is then opened by GUID in a separate home activity.
        Trip trip = SampleTrips.loadByCode(home, code);
        // The action "3" and the trip's GUID are the extras that a push notification would carry.
        BaseActivity opened = Robolectric.buildActivity(BaseActivity.class,
                new Intent().putExtra("action", "3").putExtra("guid", trip.getUUID().toString())).setup().get();
        TripDetailsActivity details = (TripDetailsActivity) Start.next(opened);
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void anAgencyTripLoadedByCodeShowsItsFlightsHotelAndTransfer() throws Exception {
        TripDetailsActivity details = loadAndOpen("AWL501");
        ViewPager pager = (ViewPager) details.findViewById(R.id.vp_services);
        // The agency trip gives three pages, with the flight first.
        assertEquals(3, pager.getAdapter().getCount());
        View row = ((RecyclerView) page(details, R.id.rcv).findViewById(R.id.rcv)).getChildAt(0);
        assertEquals(details.getString(R.string.flight_number) + "|EK818", line(row, R.id.txt_flight_number));
        assertEquals("King Khalid International Airport|Dubai International Airport", line(row, R.id.tdsldw_departure_arrival_city_airports));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View hotel = page(details, R.id.tv_address_value);
        assertEquals("Hilton Dubai Creek", ((TextView) hotel.findViewById(R.id.tv_service_name)).getText().toString());
        assertEquals("Baniyas Road, Deira, Dubai", ((TextView) hotel.findViewById(R.id.tv_address_value)).getText().toString());

        // the Jeddah trip's transfer, with its cities and its company
        details = loadAndOpen("AWL702");
        ((ViewPager) details.findViewById(R.id.vp_services)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View transfer = page(details, R.id.iv_bottom);
        // Both sides of the local time line name Jeddah.
        assertEquals("Jeddah Time|Jeddah Time", line(transfer, R.id.txt_local_time_city));
        assertEquals(details.getString(R.string.company_name) + "|City Transfers", line(transfer, R.id.tdsldw_company_name));
    }
}
