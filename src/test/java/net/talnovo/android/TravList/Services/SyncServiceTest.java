/*
 * One end-to-end sync test. It saves an unsynced local trip, calls SyncService.startSync and runs
 * the started services. It then checks that nothing is left to send, that the server's alerts and
 * reference data were saved and that the screens' broadcasts were sent. Last, post sends the
 * server a sync request as a second device would and checks that the trip and its flight come
 * back.
 */
package net.talnovo.android.TravList.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        // The flag is static, so it is reset here in case an earlier test left it set.
        SyncService.isSyncing = false;
    }

    @Test
    public void sendsTheLocalChangesAndSavesTheServersOnAnEmptyDatabase() throws Exception {
        // A trip entered on the phone, whose flight leaves in two hours; the reference tables
        // are empty (their last-update markers are read from empty tables).
        LocalTrip local = new LocalTrip("SV1020", 120, null, null);

        // startSync only queues the service; the next line runs it.
        SyncService.startSync(App.getAppContext());
        Start.runStartedServices();

        DatabaseHelper db = DatabaseHelper.getInstance();
        // sent and marked synced: nothing is left to send
        assertFalse(SharedPrefs.isFirstSync(App.getAppContext()));
        assertNotEquals(0, SharedPrefs.getLastSync(App.getAppContext()));
        assertTrue(db.getTripsToSync().isEmpty());
        assertTrue(db.getFlightSegmentsToSync().isEmpty());
        // the server's changes: the flight's due status alerts and its newer reference data
        List<FlightAlert> alerts = db.getFlightAlertsBySegment(local.segment.getGuid().toString());
        List<String> texts = new ArrayList<>();
        for (FlightAlert alert : alerts) texts.add(alert.getText());
        assertTrue(texts.toString(), texts.contains("SV1020 is scheduled on time"));
        assertTrue(texts.toString(), texts.contains("SV1020 departure gate changed to B12"));
        // Exactly two alerts are expected, so a duplicate or an extra alert fails the test.
        assertEquals(2, texts.size());
        FlightSegment segment = db.getSegmentByGuid(local.segment.getGuid()).get(0);
        // The segment is read again by its guid, and its own list must hold the same two alerts.
        assertEquals(2, segment.getFlightAlerts().size());
        // A city stored under a fixed guid with the name "Cairo" shows that the reference data was
        // saved.
        assertEquals("Cairo", db.getCityByGuid(UUID.fromString("d28d98d3-477d-5f22-8df8-000c8166fc3e")).getName());
        // and the broadcasts the screens listen to
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(App.instance).getBroadcastIntents()) actions.add(intent.getAction());
        assertTrue(actions.contains("onFlightAlertsSeen"));
        assertTrue(actions.contains("trip_updated"));

        // The server has the trip: the traveller's second phone gets it with its flight.
        JSONObject secondPhone = post("{\"hardware_id\":\"second-phone-" + UUID.randomUUID() + "\",\"last_sync\":0,"
                + "\"data\":{\"account\":{\"" + local.account.getUUID() + "\":{\"email\":\"" + local.account.getEmail() + "\"}}}}");
        // The request carries last_sync 0, a hardware_id that has not been used before, and only
        // the account's guid and email. The reply's "data" object holds one array per table.
        JSONObject data = secondPhone.getJSONObject("data");
        assertEquals("Business trip", data.getJSONArray("trip").getJSONObject(0).getString("name"));
        assertEquals("SV1020", data.getJSONArray("trip_service_flight_segment").getJSONObject(0).getString("flight_number"));
    }

    /**
     * Writes the JSON body as UTF-8, then reads the whole reply. The "\\A" delimiter makes Scanner
     * return the entire stream as one token, and an empty reply throws NoSuchElementException.
     * getInputStream throws IOException on an HTTP error status.
     */
    private static JSONObject post(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://server.example/v1/sync").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body has to be written and its stream closed before getInputStream, which sends the
        // request and waits for the reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
