/*
 * Follows flight alerts from a synced trip to the home screen badge, then to the list of the
 * trip's flights, then to one flight's alert details, where showing the alerts marks them seen.
 * The test creates a LocalTrip, starts a sync and runs the started services before any screen is
 * built. Screens are opened by clicking views and fetching the launched activity with Start.next.
 * The last part builds a FlightAlertAdapter by hand to check how a row looks for a flight with no
 * alerts.
 */
package net.talnovo.android.TravList.FlightAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertActivity;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertDetails;
import net.talnovo.android.TravList.FlightAlert.adapter.FlightAlertAdapter;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Services.LocalTrip;
import net.talnovo.android.TravList.Services.ScreenBroadcasts;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlightAlertActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        // isSyncing is a static field and keeps its value between tests in one JVM, so it is reset
        // before each test.
        SyncService.isSyncing = false;
    }

    @Test
    public void aTripsFlightsWithTheirAlertsThenOneFlightsAlertsMarkedSeen() throws Exception {
        // local.segment is used later to look up the stored alerts and to supply the airports of
        // the return flight.
        LocalTrip local = new LocalTrip("SV1020", 120, null, null);
        SyncService.startSync(App.getAppContext());
        // Running the started services completes the sync before the home screen reads the
        // database.
        Start.runStartedServices();

        // The trip's card on the home screen counts the new alerts; tapping it opens them.
        Activity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The home screen's alert count shows 2, and the same number appears on the flight's row
        // below.
        assertEquals("2", ((TextView) main.findViewById(R.id.txt_offers_numbers)).getText().toString());
        main.findViewById(R.id.rl_container_image_alert).performClick();
        FlightAlertActivity flights = (FlightAlertActivity) Start.next(main);

        RecyclerView list = flights.findViewById(R.id.rv_segments_list);
        // The list has three items: position 0 shows the trip name and position 1 the flight with
        // its two alerts.
        assertEquals(3, list.getAdapter().getItemCount());
        View flight = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", ((TextView) flight.findViewById(R.id.txt_alert_number)).getText().toString());
        assertEquals("Business trip", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txt_trip_name)).getText().toString());

        // The flight's alerts, newest first, are marked seen as they are shown.
        flight.findViewById(R.id.container).performClick();
        FlightAlertDetails details = (FlightAlertDetails) Start.next(flights);
        RecyclerView alerts = details.findViewById(R.id.rv_alerts);
        // one date header per alert date, then its alerts
        assertEquals(4, alerts.getAdapter().getItemCount());
        // Position 1 follows the first date header, so it holds the newest alert.
        assertEquals("SV1020 departure gate changed to B12",
                ((TextView) alerts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_status)).getText().toString());
        ImageView bullet = alerts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_bullet);
        // Right after opening, the row still shows the red bullet, although every stored alert is
        // already marked seen. Only the reload triggered by the broadcast turns it black.
        assertEquals(R.drawable.circle_image_red, shadowOf(bullet.getBackground()).getCreatedFromResId());
        List<FlightAlert> stored = DatabaseHelper.getInstance().getFlightAlertsBySegment(local.segment.getGuid().toString());
        for (FlightAlert alert : stored) assertTrue(alert.isSeen());
        // the screen reloads them on the seen broadcast: shown as read
        ScreenBroadcasts.deliver(details, "onFlightAlertsSeen");
        // Advancing the main looper by 100 ms lets delayed work from the broadcast run. The view
        // holder is then fetched again because the reload can rebind or replace the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        bullet = alerts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_bullet);
        assertEquals(R.drawable.circle_image_black, shadowOf(bullet.getBackground()).getCreatedFromResId());

        // The return flight, without alerts, in a row that showed this flight: none, and nothing to open.
        FlightSegment back = new Gson().fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"departure_airport_guid\":\""
                + local.segment.getArrivalAirportGUID() + "\",\"arrival_airport_guid\":\"" + local.segment.getDepartureAirportGUID() + "\"}", FlightSegment.class);
        // The adapter gets the alerted flight and the return flight, plus the trip name. Binding
        // position 1 and then position 2 into the same row checks that text left from the first
        // flight is cleared.
        FlightAlertAdapter adapter = new FlightAlertAdapter(flights, Arrays.asList(local.segment, back), "Business trip");
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 1);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 2);
        // The return flight shows "0" alerts and an empty last status, and clicking it starts no
        // activity.
        assertEquals("0", text(row, R.id.txt_alert_number));
        assertEquals("", text(row, R.id.txt_last_status));
        row.itemView.findViewById(R.id.container).performClick();
        assertNull(shadowOf(flights).getNextStartedActivity());
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
