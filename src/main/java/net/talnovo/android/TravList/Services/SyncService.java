/*
 * Runs a two-way sync with the backend on an IntentService worker thread. startSync queues an
 * intent with a fixed action, and onHandleIntent hands it to performSync unless the static
 * isSyncing flag is set. performSync first fetches the server time offset once through
 * syncServerTime. It then builds a JSON payload of local records waiting to sync plus last-update
 * markers, posts it with postRequest and stores the parsed reply. postRequest shares the
 * connection, stream, writer and hasError fields with its callers, and each caller reads hasError
 * right after its own postRequest call, so requests must not interleave.
 */
package net.talnovo.android.TravList.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.AccommodationService;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ChatMessage;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.Util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends IntentService {

    /**
     * Set in onHandleIntent just before performSync and cleared at the end of performSync. While
     * it is true, a sync intent is dropped rather than queued for a second run.
     */
    public static boolean isSyncing = false;
    /**
     * Holds the connection of the latest postRequest call; each call overwrites it, and disconnect
     * and closeOutputStream act on whatever it holds.
     */
    private HttpURLConnection connection;
    private OutputStream outputStream;
    private BufferedWriter writer;
    /**
     * Result flag of the last postRequest call: true on a non-200 status, a timeout or a failure
     * without a "data" entry, and false once a 200 reply has been read.
     */
    private boolean hasError;

    public SyncService() {
        super("SyncService");
    }

    /**
     * Posts payload as UTF-8 to the base address plus path, with 60 second connect and read
     * timeouts. It returns the body on HTTP 200, the error-stream body with hasError set on any
     * other status, and a fixed user-facing message on most failures. Callers must check hasError
     * to tell these apart, because all three come back as a plain string.
     */
    private String postRequest(String path, final String payload) {
        final StringBuilder response = new StringBuilder();
        try {
            URL url = new URL("https://server.example/v1" + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

            writer.write(payload);
            // The writer and then the stream are closed so the payload is flushed before
            // getResponseCode, which completes the request.
            closeWriter();
            closeOutputStream();

            // On a non-200 status the error body itself becomes the return value. Callers
            // therefore receive the server's error text, not data, and must rely on hasError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                hasError = true;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                disconnect();
                return response.toString();
            }

            hasError = false;

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // Lines are joined without separators, so the line breaks in the reply are lost.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            disconnect();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();

            // A connect or read timeout always yields the fixed message, whatever part of the body
            // was already read.
            if (e instanceof SocketTimeoutException) {
                hasError = true;
                return "The server could not be reached. Please try again later!";
            } else {
                // Keep a partial response only if it already holds a "data" entry
                try {
                    // If the failure came before any body was read, response is empty and the
                    // parse throws JSONException, which leads to the fixed message. A partial body
                    // that parses and holds "data" falls through to the final return, with
                    // hasError unchanged from its previous value.
                    JSONObject object = new JSONObject(response.toString());
                    if (!object.has("data")) {
                        hasError = true;
                        return "The server could not be reached. Please try again later!";
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    hasError = true;
                    return "The server could not be reached. Please try again later!";
                }

            }

        }

        return response.toString();
    }

    /**
     * Resets hasError, refreshes the server time offset, then posts the sync payload. The reply is
     * stored only when the post reports no error, but the broadcast goes out either way.
     */
    private void performSync() {
        // The /sync call sets hasError again, so this reset keeps the first-sync and save
        // decisions tied to the latest request.
        hasError = false;

        syncServerTime();

        try {
            String response = postRequest("/sync", buildSyncPayload());

            if (!hasError) {
                SharedPrefs.saveSyncData(AppUtils.parseSyncResponse(response, false), SyncService.this);
                // Once a sync succeeds, later payloads send last_sync instead of the four
                // per-table last-update markers.
                SharedPrefs.setFirstSync(this, false);
            }

            // This broadcast is sent even when hasError is true, so receivers also refresh after a
            // failed attempt. It is skipped only when an exception is caught above.
            Intent intent = new Intent();
            intent.setAction("trip_updated");
            App.getContext().sendBroadcast(intent);

            Log.d("started_at", DateUtils.getNowDateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try, so the flag is cleared even after a caught exception and the next
        // startSync can run.
        isSyncing = false;
    }

    /**
     * Starts this service to run a sync. If the service is already
     * performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startSync(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        // Must match the action string compared in onHandleIntent, or the intent is ignored.
        intent.setAction("net.talnovo.android.TravList.Accounts.Services.action.BAZ");

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("net.talnovo.android.TravList.Accounts.Services.action.BAZ".equals(action)) {
                // The start and finish calls bracket every matching intent, including ones skipped
                // because a sync is already running.
                App.startBackgroundTask();
                if (!isSyncing) {
                    isSyncing = true;
                    performSync();
                }
                App.finishBackgroundTask();
            }
        }
    }

    /**
     * Flushes and closes the writer. If that throws, it falls back to closing the underlying
     * output stream.
     */
    private void closeWriter() {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException e) {
                closeOutputStream();
                e.printStackTrace();
            }
        }
    }

    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * If flushing or closing the stream throws, it falls back to dropping the whole connection.
     */
    private void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                disconnect();
                e.printStackTrace();
            }
        }
    }

    // Returns the later of the newest updated_at and created_at values, or "0" for an empty table
    private String getCityLastUpdate() {
        try {
            Dao dao = DatabaseHelper.getInstance().getCityDao();
            QueryBuilder qb = dao.queryBuilder();
            qb.selectRaw("MAX(updated_at),MAX(created_at)");

            GenericRawResults<String[]> result = dao.queryRaw(qb.prepareStatementString());

            String[] res = result.getFirstResult();
            // MAX() of an empty table is NULL: the row comes back as {null, null}.
            if (res != null && res[0] != null && res[1] != null) {
                // compareTo is a lexicographic string comparison, so the later value is chosen by
                // character order; for example "9" sorts after "10".
                if (res[0].compareTo(res[1]) < 0) {
                    return res[1];
                }
                return res[0];
            }
        } catch (SQLException e) {
            // Any SQLException ends with the "0" return below, the same result as an empty table.
            e.getMessage();
        }

        return "0";
    }

    /**
     * Same query and tie-break as getCityLastUpdate, run on the supplier table.
     */
    private String getSupplierLastUpdate() {
        try {
            Dao dao = DatabaseHelper.getInstance().getSupplierDao();
            QueryBuilder qb = dao.queryBuilder();
            qb.selectRaw("MAX(updated_at),MAX(created_at)");

            GenericRawResults<String[]> result = dao.queryRaw(qb.prepareStatementString());

            String[] res = result.getFirstResult();
            if (res != null && res[0] != null && res[1] != null) {
                if (res[0].compareTo(res[1]) < 0) {
                    return res[1];
                }
                return res[0];
            }
        } catch (SQLException e) {
            e.getMessage();
        }

        return "0";
    }

    /**
     * Same query and tie-break as getCityLastUpdate, run on the airport table.
     */
    private String getAirportLastUpdate() {
        try {
            Dao dao = DatabaseHelper.getInstance().getAirportDao();
            QueryBuilder qb = dao.queryBuilder();
            qb.selectRaw("MAX(updated_at),MAX(created_at)");

            GenericRawResults<String[]> result = dao.queryRaw(qb.prepareStatementString());

            String[] res = result.getFirstResult();
            if (res != null && res[0] != null && res[1] != null) {
                if (res[0].compareTo(res[1]) < 0) {
                    return res[1];
                }
                return res[0];
            }
        } catch (SQLException e) {
            e.getMessage();
        }

        return "0";
    }

    /**
     * Same query and tie-break as getCityLastUpdate, run on the country table.
     */
    private String getCountryLastUpdate() {
        try {
            Dao dao = DatabaseHelper.getInstance().getCountryDao();
            QueryBuilder qb = dao.queryBuilder();
            qb.selectRaw("MAX(updated_at),MAX(created_at)");

            GenericRawResults<String[]> result = dao.queryRaw(qb.prepareStatementString());

            String[] res = result.getFirstResult();
            if (res != null && res[0] != null && res[1] != null) {
                if (res[0].compareTo(res[1]) < 0) {
                    return res[1];
                }
                return res[0];
            }
        } catch (SQLException e) {
            e.getMessage();
        }

        return "0";
    }

    /**
     * Builds an object keyed by account id string, where each value is the Gson form of that
     * account. It returns null when nothing is waiting so buildSyncPayload can leave the "account"
     * key out.
     */
    private JSONObject buildAccountsJson() {
        JSONObject object = new JSONObject();
        List<Account> accounts = DatabaseHelper.getInstance().getAccountsToSync();
        if (accounts == null || accounts.size() == 0) {
            return null;
        }
        for (Account account : accounts) {
            try {
                // The Gson string is parsed back into a JSONObject so it nests as an object rather
                // than as a quoted string; a record that fails this is skipped.
                JSONObject data = new JSONObject(getGson().toJson(account));

                // accumulate turns a repeated id into a JSON array of both entries rather than
                // overwriting the first.
                object.accumulate(account.getId().toString(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same id-keyed shape as buildAccountsJson, for trip services; sent under "trip_service".
     */
    private JSONObject buildTripServicesJson() {
        JSONObject object = new JSONObject();
        List<TripService> services = DatabaseHelper.getInstance().getTripServicesToSync();
        if (services == null || services.size() == 0) {
            return null;
        }
        for (TripService tripService : services) {
            try {
                JSONObject data = new JSONObject(getGson().toJson(tripService));
                object.accumulate(tripService.getId().toString(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same id-keyed shape as buildAccountsJson, for chat messages; null when none are waiting.
     */
    private JSONObject buildChatMessagesJson() {
        JSONObject object = new JSONObject();
        List<ChatMessage> messages = DatabaseHelper.getInstance().getChatMessagesToSync();
        if (messages == null || messages.size() == 0) {
            return null;
        }
        for (ChatMessage message : messages) {
            try {
                JSONObject data = new JSONObject(getGson().toJson(message));
                object.accumulate(message.getId().toString(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same id-keyed shape as buildAccountsJson, for chat threads.
     */
    private JSONObject buildChatThreadsJson() {
        JSONObject object = new JSONObject();
        List<ChatThread> threads = DatabaseHelper.getInstance().getChatThreadsToSync();
        if (threads == null || threads.size() == 0) {
            return null;
        }
        for (ChatThread thread : threads) {
            try {
                JSONObject data = new JSONObject(getGson().toJson(thread));
                object.accumulate(thread.getId().toString(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same id-keyed shape as buildAccountsJson, for accommodation services; sent under the "hotel"
     * key.
     */
    private JSONObject buildAccommodationsJson() {
        JSONObject object = new JSONObject();
        List<AccommodationService> services = DatabaseHelper.getInstance().getAccommodationServicesToSync();
        if (services == null || services.size() == 0) {
            return null;
        }
        for (AccommodationService accommodationService : services) {
            try {
                JSONObject data = new JSONObject(getGson().toJson(accommodationService));

                object.accumulate(accommodationService.getId().toString(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same id-keyed shape as buildAccountsJson, for flight alerts; sent under
     * "flight_stats_alert".
     */
    private JSONObject buildFlightAlertsJson() {
        JSONObject object = new JSONObject();
        List<FlightAlert> alerts = DatabaseHelper.getInstance().getFlightAlertsToSync();
        if (alerts == null || alerts.size() == 0) {
            return null;
        }
        for (FlightAlert alert : alerts) {
            try {
                JSONObject data = new JSONObject(getGson().toJson(alert));

                object.accumulate(alert.getId().toString(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same id-keyed shape as buildAccountsJson, for flight segments.
     */
    private JSONObject buildFlightSegmentsJson() {
        JSONObject object = new JSONObject();
        List<FlightSegment> segments = DatabaseHelper.getInstance().getFlightSegmentsToSync();
        if (segments == null || segments.size() == 0) {
            return null;
        }
        for (FlightSegment segment : segments) {
            try {
                JSONObject data = new JSONObject(getGson().toJson(segment));

                object.accumulate(segment.getId().toString(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same id-keyed shape as buildAccountsJson, for suppliers; buildSyncPayload calls it only when
     * a last sync value is stored.
     */
    private JSONObject buildSuppliersJson() {
        JSONObject object = new JSONObject();
        List<Supplier> suppliers = DatabaseHelper.getInstance().getSuppliersToSync();

        if (suppliers == null || suppliers.size() == 0) {
            return null;
        }

        for (Supplier supplier : suppliers) {
            try {
                JSONObject data = new JSONObject(getGson().toJson(supplier));

                object.accumulate(supplier.getId().toString(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same id-keyed shape as buildAccountsJson, for trips.
     */
    private JSONObject buildTripsJson() {
        JSONObject object = new JSONObject();
        List<Trip> trips = DatabaseHelper.getInstance().getTripsToSync();
        if (trips == null || trips.size() == 0) {
            return null;
        }
        for (Trip trip : trips) {
            try {
                JSONObject data = new JSONObject(getGson().toJson(trip));
                object.accumulate(trip.getId().toString(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Produces, for example, {"last_sync":…, "hardware_id":…, "data":{"trip":{"id":{…}}}}. On the
     * first sync the four table markers replace last_sync, and each category key appears only when
     * its builder returned records.
     */
    private String buildSyncPayload() throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject payload = new JSONObject();

        if (SharedPrefs.isFirstSync(this)) {
            json.put("supplier_last_update", getSupplierLastUpdate());
            json.put("city_last_update", getCityLastUpdate());
            json.put("country_last_update", getCountryLastUpdate());
            json.put("airport_last_update", getAirportLastUpdate());
        } else {
            json.put("last_sync", SharedPrefs.getLastSync(this));
        }
        json.put("hardware_id", SharedPrefs.getHardwareId(this));

        JSONObject accounts = buildAccountsJson();
        JSONObject trips = buildTripsJson();
        JSONObject threads = buildChatThreadsJson();
        JSONObject messages = buildChatMessagesJson();
        JSONObject services = buildTripServicesJson();
        JSONObject segments = buildFlightSegmentsJson();
        JSONObject hotels = buildAccommodationsJson();
        JSONObject flightAlerts = buildFlightAlertsJson();
        JSONObject suppliers = null;


        // Suppliers are gathered only when the stored last sync value is non-zero; otherwise the
        // "supplier" key is never sent.
        if (SharedPrefs.getLastSync(this) != 0) {
            suppliers = buildSuppliersJson();
        }

        if (trips != null) {
            payload.put("trip", trips);
        }

        if (accounts != null) {
            payload.put("account", accounts);
        }

        if (threads != null) {
            payload.put("chat_thread", threads);
        }

        if (messages != null) {
            payload.put("chat_message", messages);
        }

        if (services != null) {
            payload.put("trip_service", services);
        }

        if (flightAlerts != null) {
            payload.put("flight_stats_alert", flightAlerts);
        }

        if (hotels != null) {
            payload.put("hotel", hotels);
        }

        if (suppliers != null) {
            payload.put("supplier", suppliers);
        }

        if (segments != null) {
            payload.put("trip_service_flight_segment", segments);
        }

        // "data" is left out entirely when every category is empty, so the request then carries
        // only the markers and hardware_id.
        if (accounts != null ||
                trips != null ||
                services != null ||
                hotels != null ||
                suppliers != null ||
                segments != null ||
                flightAlerts != null ||
                messages != null ||
                threads != null) {
            json.put("data", payload);
        }

        return json.toString();
    }

    private Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create();
    }

    /**
     * Asks the server for its time only while the stored offset is 0. The offset is server UTC
     * seconds minus seconds since boot: a server time of 1,000,000 at 3,600 seconds uptime stores
     * 996,400 and 3,600. A computed offset of exactly 0 is treated as unset, so the request
     * repeats on the next sync.
     */
    private void syncServerTime() {
        if (SharedPrefs.getServerTimeOffset(App.getContext()) == 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("hardware_id", SharedPrefs.getHardwareId(App.getContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String response = postRequest("/get-server-time", object.toString());

            Log.d("response", response);

            if (response != null && !hasError) {
                try {
                    // Uptime in milliseconds is converted to whole seconds and narrowed to int,
                    // matching the int server timestamp.
                    final int elapsedRealtime = (int) (SystemClock.elapsedRealtime() / 1000);
                    final JSONObject json = new JSONObject(response);
                    // optInt yields 0 when "utc_timestamp" is absent, which would store minus the
                    // uptime as the offset.
                    final int serverUtc = json.optInt("utc_timestamp");
                    SharedPrefs.setServerTimeOffset(App.getContext(), serverUtc - elapsedRealtime);
                    SharedPrefs.setServerTimeElapsed(App.getContext(), elapsedRealtime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
