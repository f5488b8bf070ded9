/*
 * Adds a flight to a trip through the three flight search tabs: by airline and number, by route,
 * and by airport and hour. Each search ends in a results list, from which one flight is chosen,
 * given a seat and saved with the trip. openSearch reaches the search screen the way the user
 * does, and chooseAndSave checks that exactly one flight service holding one segment was stored.
 * The date is today while 08:00 is still ahead, otherwise tomorrow, so SV1020 leaves within a day
 * and gets its status on the next sync. Two more tests check that an edited flight pre-fills the
 * tabs and that an unknown number shows the server's message.
 */
package net.talnovo.android.TravList.AddTrip;

import static net.talnovo.android.TravList.AddTrip.Screens.back;
import static net.talnovo.android.TravList.AddTrip.Screens.open;
import static net.talnovo.android.TravList.AddTrip.Screens.pick;
import static net.talnovo.android.TravList.AddTrip.Screens.pickDate;
import static net.talnovo.android.TravList.AddTrip.Screens.tap;
import static net.talnovo.android.TravList.AddTrip.Screens.text;
import static net.talnovo.android.TravList.AddTrip.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSearchActivity;
import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSearchItemSelected;
import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSearchListResultsActivity;
import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSegmentsActivity;
import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSegmentsNrAndDirection;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListActivity;
import net.talnovo.android.TravList.AddTrip.fragments.AirportSearchFragment;
import net.talnovo.android.TravList.AddTrip.fragments.FlightNumberSearchFragment;
import net.talnovo.android.TravList.AddTrip.fragments.RouteSearchFragment;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.TimePickerActivity;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding a flight to a trip through the flight searches. */
@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest {

    private Trip trip;
    /** A date the picker offers (not before today), on which SV1020 (08:00) leaves within a day. */
    private final LocalDate date = LocalDate.now().plusDays(LocalTime.now().isBefore(LocalTime.of(8, 0)) ? 0 : 1);

    @Before
    public void setUp() throws Exception {
        // Each test gets its own trip, and chooseAndSave finds the saved service by this trip's
        // UUID.
        trip = Screens.tripToRiyadh();
    }

    /** From the trip's add-flight screens to the flight search, as the user gets there. */
    private FlightSearchActivity openSearch() throws Exception {
        // The trip enters the first add-flight screen as its "trip" extra, and Continue opens the
        // segment list.
        FlightSegmentsNrAndDirection start = Robolectric.buildActivity(FlightSegmentsNrAndDirection.class,
                new Intent().putExtra("trip", trip)).setup().get();
        start.findViewById(R.id.tv_continue).performClick();
        FlightSegmentsActivity segments = open(start, FlightSegmentsActivity.class);
        RecyclerView rows = segments.findViewById(R.id.rv_segments);
        // The segment rows are bound asynchronously; the test waits for row 1, and clicking it
        // opens the search.
        Screens.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        return open(segments, FlightSearchActivity.class);
    }

    /**
     * The tabs are fragments of the search screen. The first fragment of the wanted class gives
     * its root view, and a missing tab fails the test with the class name.
     */
    private static <T extends Fragment> View tab(FlightSearchActivity search, Class<T> type) {
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** In the flight number tab: the airline picked from the suppliers, the number typed, the date picked, search. */
    private FlightSearchListResultsActivity searchByNumber(FlightSearchActivity search, String number) throws Exception {
        View tab = tab(search, FlightNumberSearchFragment.class);
        ((CustomEditText) tab.findViewById(R.id.cet_airline)).getBaseView().performClick();
        // The airline field opens a SearchListActivity; once that list is left, the chosen airline
        // fills the tab's field.
        SearchListActivity airlines = open(search, SearchListActivity.class);
        pick(airlines, "Sau", "Saudia");
        back(airlines);
        type(tab.findViewById(R.id.cet_flight_number), number);
        ((CustomEditText) tab.findViewById(R.id.cet_date)).getBaseView().performClick();
        // The date field opens TimePickerActivity; the picked date fills the field once the picker
        // is left.
        TimePickerActivity picker = open(search, TimePickerActivity.class);
        pickDate(picker, date);
        back(picker);
        tab.findViewById(R.id.btn_search).performClick();
        return open(search, FlightSearchListResultsActivity.class);
    }

    /** Chooses a listed flight, gives its seat and saves it to the trip with the segment screen's Save. */
    private FlightSegment chooseAndSave(FlightSearchActivity search, FlightSearchListResultsActivity results,
                                        String flight) throws Exception {
        // The results row showing the flight's label is found by its text and tapped to open the
        // flight's details.
        tap(text(results, flight));
        FlightSearchItemSelected details = open(results, FlightSearchItemSelected.class);
        type(details.findViewById(R.id.cet_seat_number), "14A");
        details.findViewById(R.id.tv_save_segment).performClick();
        // Going back from the details, the results and the search returns to the screen that
        // started the flight search, and its Save stores the flight with the trip.
        back(details);
        back(results);
        back(search);
        Screens.parent(search).findViewById(R.id.ll_save).performClick();

        // Exactly one service of type "flight" must exist for the trip, holding exactly one
        // segment with the typed seat; the service starts when its segment departs.
        List<TripService> services = DatabaseHelper.getInstance().getTripServiceDao().queryForEq("trip_guid", trip.getUUID().toString());
        assertEquals(1, services.size());
        assertEquals("flight", services.get(0).getType());
        List<FlightSegment> saved = DatabaseHelper.getInstance().getFlightSegments(services.get(0).getUUID());
        assertEquals(1, saved.size());
        assertEquals("14A", saved.get(0).getSeatNumber());
        assertEquals(saved.get(0).getDepartureDate(), services.get(0).getStartDate());
        return saved.get(0);
    }

    /** In a search screen, opens the airport list from the field and picks the airport by its code. */
    private static void pickAirport(FlightSearchActivity search, View field, String code, String name) throws Exception {
        ((CustomEditText) field).getBaseView().performClick();
        SearchListActivity airports = open(search, SearchListActivity.class);
        pick(airports, code, name);
        back(airports);
    }

    @Test
    public void aFlightFoundByItsNumberIsSavedToTheTripWithItsSegment() throws Exception {
        FlightSearchActivity search = openSearch();
        FlightSearchListResultsActivity results = searchByNumber(search, "1020");

        FlightSegment saved = chooseAndSave(search, results, "SV1020 Saudia");
        assertEquals("1020", saved.getFlightNumber());
        // For example, at 07:30 the date is today and SV1020 leaves at 08:00 the same day; at
        // 09:00 the date is tomorrow and it leaves 23 hours later. Either way the departure is
        // within a day.
        assertEquals(date + " 08:00:00", saved.getDepartureDate());
        assertEquals(date + " 09:50:00", saved.getArrivalDate());

        // leaving within a day, the flight gets its status with the next sync
        SyncService.startSync(App.getAppContext());
        // Runs the sync that startSync requested, after which the segment must carry an alert with
        // the flight's status.
        Start.runStartedServices();
        assertEquals("SV1020 is scheduled on time",
                DatabaseHelper.getInstance().getFlightAlertsBySegment(saved.getGuid().toString()).get(0).getText());
    }

    @Test
    public void aFlightFoundByItsRouteIsSavedToTheTrip() throws Exception {
        FlightSearchActivity search = openSearch();
        View tab = tab(search, RouteSearchFragment.class);
        // Both airports are picked by their code from the airport list.
        pickAirport(search, tab.findViewById(R.id.cet_departure_airport), "RUH", "King Khalid International Airport");
        pickAirport(search, tab.findViewById(R.id.cet_arrival_airport), "JED", "King Abdulaziz International Airport");
        ((CustomEditText) tab.findViewById(R.id.cet_date)).getBaseView().performClick();
        TimePickerActivity picker = open(search, TimePickerActivity.class);
        pickDate(picker, date);
        back(picker);
        tab.findViewById(R.id.btn_search).performClick();
        FlightSearchListResultsActivity results = open(search, FlightSearchListResultsActivity.class);

        // The three Riyadh-Jeddah flights of the day are listed.
        text(results, "SV1021 Saudia");
        text(results, "SV1020 Saudia");
        // Of the three listed flights the third, SV1030, is chosen and saved.
        FlightSegment saved = chooseAndSave(search, results, "SV1030 Saudia");
        assertEquals(date + " 15:00:00", saved.getDepartureDate());
        assertEquals("34ab6fa1-4643-5300-ae6a-f86c6446bd3e", saved.getArrivalAirportGUID());
    }

    @Test
    public void flightsFoundByAirportAndHourListArrivalsAndDepartures() throws Exception {
        FlightSearchActivity search = openSearch();
        View tab = tab(search, AirportSearchFragment.class);
        pickAirport(search, tab.findViewById(R.id.cet_airport), "DXB", "Dubai International Airport");
        ((CustomEditText) tab.findViewById(R.id.cet_date)).getBaseView().performClick();
        TimePickerActivity picker = open(search, TimePickerActivity.class);
        // The picker's hours sit in android.R.id.list; selecting position 7 chooses the hour
        // searched below, and the UI is settled before the date is picked.
        ListView hours = picker.findViewById(android.R.id.list);
        hours.setSelection(7);
        Screens.settle();
        pickDate(picker, date);
        back(picker);

        // Arrivals at Dubai between 07:00 and 08:00: none; the server says so.
        tab.findViewById(R.id.btn_search_arrival).performClick();
        // The arrivals search still opens the results screen, and the server's empty answer is
        // shown in a dialog over it.
        FlightSearchListResultsActivity arrivals = open(search, FlightSearchListResultsActivity.class);
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "No arrivals at this airport at that time on " + date + ".");
        // The empty results screen is finished and left, which returns to the search tab.
        arrivals.finish();
        back(arrivals);

        // Departures from Dubai in that hour: the London flight.
        tab.findViewById(R.id.btn_search_departure).performClick();
        // The departures search uses the same airport, hour and date, and EK1 at 07:45 falls
        // within the 07:00 hour.
        FlightSearchListResultsActivity departures = open(search, FlightSearchListResultsActivity.class);
        FlightSegment saved = chooseAndSave(search, departures, "EK1 Emirates");
        assertEquals(date + " 07:45:00", saved.getDepartureDate());
    }

    @Test
    public void aFlightBeingEditedFillsTheSearchTabsWithItsDateAndAirline() throws Exception {
        // Gson reads start_at from JSON into the segment's date, and the airline supplier is
        // loaded from the database; together they describe the flight being edited.
        FlightSegment flight = new Gson().fromJson("{\"start_at\":\"" + date + "\"}", FlightSegment.class);
        flight.setSupplier(DatabaseHelper.getInstance().getSupplierDao().queryForEq("name", "Saudia").get(0));
        // With edit set and the segment under "flightSegments", the screen fills its tabs from
        // that segment.
        FlightSearchActivity search = Robolectric.buildActivity(FlightSearchActivity.class,
                new Intent().putExtra("flightSegments", flight).putExtra("edit", true)).setup().get();
        Screens.settle();

        // The airport tab shows the segment's date, and the route tab its airline.
        assertEquals(date.toString(), ((CustomEditText) tab(search, AirportSearchFragment.class).findViewById(R.id.cet_date)).getEditTextString());
        assertEquals("Saudia", ((CustomEditText) tab(search, RouteSearchFragment.class).findViewById(R.id.cet_airline_route)).getEditTextString());
    }

    @Test
    public void anUnknownFlightNumberShowsTheServersMessage() throws Exception {
        FlightSearchListResultsActivity results = searchByNumber(openSearch(), "9999");

        // text returns the TextView holding the message, which must actually be shown, and the
        // results list has no rows bound.
        TextView message = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "No flight with the number 9999 on " + date + ".");
        assertTrue(message.isShown());
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.rv_flight_results)).getChildCount());
    }
}
