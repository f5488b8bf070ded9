/*
 * Part of the stand-in server (see StandInServer): stands in for the sync server
 * (server.example/v1/sync and get-server-time) and the push registration
 * (push.example/v1/register-device).
 *
 * The server keeps every record the devices post, by group (the groups the app's sync sends:
 * account, trip, trip_service, trip_service_flight_segment, hotel, supplier, flight_stats_alert,
 * chat_thread, chat_message; and the reference groups city, country, airport, vendor) and by
 * guid, each with the server time of its last change and who made it. A sync stores what the
 * device posts (merged into the stored record: fields it does not send are kept), then answers
 * the records of this device (its own, its accounts' and their children's, plus the reference
 * data) changed since its last_sync by someone else, with the new last_sync. The first sync sends
 * per-table markers instead: reference data newer than them is answered. Reference data starts
 * from data/sync_reference.json; the agency's trips, services, segments and hotels are those of
 * data/trips.json, whose store is shared with Trips (load-trip-by-code). Flight alerts are made as flight-stats would: for each segment a
 * device can see whose flight data/flight_statuses.json knows, each status whose time before
 * departure has come becomes an alert of that segment; a bare number ("1020") is looked up with its
 * airline's code ("SV1020").
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Sync {

    /** Groups whose records belong to no device: every device gets them. */
    private static final String[] REFERENCE = {"city", "country", "airport", "vendor"};
    /** The groups the app posts, in the order they are stored. */
    private static final String[] POSTED = {"account", "trip", "trip_service", "trip_service_flight_segment",
            "hotel", "supplier", "flight_stats_alert", "chat_thread", "chat_message"};
    /** The first sync's marker for each reference group. */
    private static final Map<String, String> MARKERS = new HashMap<>();

    static {
        MARKERS.put("supplier", "supplier_last_update");
        MARKERS.put("city", "city_last_update");
        MARKERS.put("country", "country_last_update");
        MARKERS.put("airport", "airport_last_update");
    }

    /** One stored record: its JSON as the app reads it, when it last changed and by whom. */
    static final class Record {
        final String group;
        final JsonObject json;
        long changedAt;
        String changedBy;
        /** The devices (hardware ids) that posted it. */
        final Set<String> devices = new HashSet<>();

        Record(String group, JsonObject json) {
            this.group = group;
            this.json = json;
        }

        String get(String key) {
            JsonElement value = json.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** group -> guid -> record. */
    private static final Map<String, Map<String, Record>> RECORDS = new LinkedHashMap<>();
    /** hardware id -> push token. */
    private static final Map<String, String> DEVICE_TOKENS = new HashMap<>();
    /** The groups of the agency's trip store that are the sync's records too. */
    private static final String[] TRIP_GROUPS = {"trip", "trip_service", "trip_service_flight_segment", "hotel"};
    /** The agency's trip store (data/trips.json), shared with Trips; null until asked for. */
    private static JsonObject tripStore;

    private Sync() {
    }

    static void register(StandInServer server) {
        loadReference();
        server.onPlain("server.example/v1/get-server-time", form -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("utc_timestamp", now());
            return answer;
        });
        server.onPlain("server.example/v1/sync", form -> sync(body(form)));
        server.on("push.example/v1/register-device", Sync::registerDevice);
    }

    // ---- endpoints

    private static JsonObject body(Map<String, String> form) throws StandInServer.ApiError {
        String body = form.get(StandInServer.JSON_BODY);
        if (body == null) throw new StandInServer.ApiError(400, "The request must be JSON");
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static synchronized JsonObject sync(JsonObject request) throws StandInServer.ApiError {
        String device = string(request, "hardware_id");
        if (device == null || device.isEmpty()) throw new StandInServer.ApiError(400, "hardware_id is missing");
        long now = now();

        JsonObject posted = request.has("data") && request.get("data").isJsonObject()
                ? request.getAsJsonObject("data") : new JsonObject();
        for (String group : POSTED) {
            if (posted.has(group) && posted.get(group).isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : posted.getAsJsonObject(group).entrySet()) {
                    if (entry.getValue().isJsonObject()) {
                        store(group, entry.getKey(), entry.getValue().getAsJsonObject(), device, now);
                    }
                }
            }
        }
        makeFlightAlerts(now);

        boolean firstSync = !request.has("last_sync");
        long lastSync = firstSync ? 0 : number(string(request, "last_sync"));
        JsonObject data = new JsonObject();
        for (Map.Entry<String, Map<String, Record>> group : RECORDS.entrySet()) {
            JsonArray changed = new JsonArray();
            for (Record record : group.getValue().values()) {
                if (device.equals(record.changedBy) || !belongsTo(record, device)) continue;
                if (firstSync && MARKERS.containsKey(record.group) && isReference(record)) {
                    long marker = number(string(request, MARKERS.get(record.group)));
                    if (Math.max(number(record.get("updated_at")), number(record.get("created_at"))) > marker) {
                        changed.add(record.json);
                    }
                } else if (record.changedAt >= lastSync) {
                    changed.add(record.json);
                }
            }
            if (changed.size() > 0) data.add(group.getKey(), changed);
        }

        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("last_sync", now);
        return answer;
    }

    private static JsonElement registerDevice(Map<String, String> form) throws StandInServer.ApiError {
        String device = form.get("hardware_id");
        String token = form.get("device_token");
        if (device == null || device.isEmpty()) throw new StandInServer.ApiError(400, "hardware_id is missing");
        if (token == null || token.isEmpty()) throw new StandInServer.ApiError(400, "device_token is missing");
        synchronized (Sync.class) {
            DEVICE_TOKENS.put(device, token);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("hardware_id", device);
        answer.addProperty("device_token", token);
        answer.addProperty("os", form.get("os"));
        return answer;
    }

    // ---- state

    /**
     * Stores a record under its guid, merged into the stored one, as changed now by {@code by}
     * (a device's hardware id, or null for the server itself).
     */
    static synchronized Record store(String group, String guid, JsonObject fields, String by, long now) {
        Map<String, Record> records = RECORDS.computeIfAbsent(group, g -> new LinkedHashMap<>());
        Record record = records.get(guid);
        if (record == null) {
            record = new Record(group, new JsonObject());
            records.put(guid, record);
            if (tripStore != null && isTripGroup(group)) {
                // A new service, segment... of the agency's trips is found by load-trip-by-code too.
                if (!tripStore.has(group)) tripStore.add(group, new JsonArray());
                tripStore.getAsJsonArray(group).add(record.json);
            }
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            record.json.add(field.getKey(), field.getValue());
        }
        record.json.addProperty("guid", guid);
        record.changedAt = now;
        record.changedBy = by;
        if (by != null) record.devices.add(by);
        return record;
    }

    static synchronized Record find(String group, String guid) {
        Map<String, Record> records = RECORDS.get(group);
        return records == null || guid == null ? null : records.get(guid);
    }

    /**
     * The agency's trip store (data/trips.json), one array of records per group, as Trips answers
     * load-trip-by-code from it. Its trips, services, segments and hotels are the same objects as
     * the sync's records, so what devices sync is what a code loads, and the other way round.
     */
    static synchronized JsonObject tripStore() {
        if (tripStore == null) {
            tripStore = StandInServer.readData("trips.json").getAsJsonObject();
            for (String group : TRIP_GROUPS) {
                if (!tripStore.has(group)) continue;
                for (JsonElement item : tripStore.getAsJsonArray(group)) {
                    JsonObject json = item.getAsJsonObject();
                    RECORDS.computeIfAbsent(group, g -> new LinkedHashMap<>())
                            .put(json.get("guid").getAsString(), new Record(group, json));
                }
            }
        }
        return tripStore;
    }

    /** The account the device is known by: the one it last logged in to, else one it synced. */
    static synchronized String accountOf(String device) {
        String account = Accounts.loggedIn(device);
        Map<String, Record> accounts = RECORDS.get("account");
        if (account != null || accounts == null) return account;
        for (Record record : accounts.values()) {
            if (record.devices.contains(device)) return record.get("guid");
        }
        return null;
    }

    private static boolean isTripGroup(String group) {
        for (String tripGroup : TRIP_GROUPS) {
            if (tripGroup.equals(group)) return true;
        }
        return false;
    }

    private static void loadReference() {
        JsonObject reference = StandInServer.readData("sync_reference.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> group : reference.entrySet()) {
            for (JsonElement item : group.getValue().getAsJsonArray()) {
                JsonObject json = item.getAsJsonObject();
                Record record = store(group.getKey(), json.get("guid").getAsString(), json, null, 0);
                record.changedAt = number(record.get("updated_at"));
            }
        }
    }

    private static boolean isReference(Record record) {
        for (String group : REFERENCE) {
            if (group.equals(record.group)) return true;
        }
        // Suppliers of no account are the shared airline, hotel and rental lists.
        return record.group.equals("supplier") && (record.get("account_guid") == null || record.get("account_guid").isEmpty());
    }

    /** Whether the device may see the record: reference data, or its own, its accounts' or their children's. */
    private static boolean belongsTo(Record record, String device) {
        if (record == null) return false;
        if (isReference(record) || record.devices.contains(device)) return true;
        if (ownAccount(record.get("account_guid"), device)) return true;
        switch (record.group) {
            case "trip_service":
                return belongsTo(find("trip", record.get("trip_guid")), device);
            case "trip_service_flight_segment":
                return belongsTo(find("trip_service", record.get("trip_service_guid")), device);
            case "flight_stats_alert":
                return belongsTo(find("trip_service_flight_segment", record.get("trip_service_flight_segment_guid")), device);
            case "chat_thread":
                return belongsTo(find("trip_service", record.get("trip_service_guid")), device);
            case "chat_message":
                return belongsTo(find("chat_thread", record.get("chat_thread_guid")), device);
            default:
                return false;
        }
    }

    private static boolean ownAccount(String accountGuid, String device) {
        Record account = find("account", accountGuid);
        return account != null && account.devices.contains(device);
    }

    // ---- flight alerts

    /**
     * Turns each due status of each known flight into an alert of its segment, once: the alert's
     * guid is made from the segment's and the status' index.
     */
    private static void makeFlightAlerts(long now) {
        Map<String, Record> segments = RECORDS.get("trip_service_flight_segment");
        if (segments == null) return;
        JsonObject statuses = StandInServer.readData("flight_statuses.json").getAsJsonObject();
        for (Record segment : segments.values().toArray(new Record[0])) {
            String flight = segment.get("flight_number");
            Date departure = parseDate(segment.get("start_at"));
            if (flight == null || departure == null || "true".equals(segment.get("deleted"))) continue;
            // A flight added in the app keeps the bare number ("1020") and its airline apart.
            if (flight.matches(" *\\d.*")) flight = airlineCode(segment.get("supplier_guid")) + flight.trim();
            JsonElement known = statuses.get(flight.replace(" ", "").toUpperCase(Locale.US));
            if (known == null) continue;
            String segmentGuid = segment.get("guid");
            Record service = find("trip_service", segment.get("trip_service_guid"));
            JsonArray events = known.getAsJsonArray();
            for (int i = 0; i < events.size(); i++) {
                JsonObject event = events.get(i).getAsJsonObject();
                long issuedAt = departure.getTime() / 1000 - event.get("minutes_before_departure").getAsLong() * 60;
                String guid = UUID.nameUUIDFromBytes((segmentGuid + "/" + i).getBytes(StandardCharsets.UTF_8)).toString();
                if (issuedAt > now || find("flight_stats_alert", guid) != null) continue;
                JsonObject alert = new JsonObject();
                alert.addProperty("text", event.get("text").getAsString().replace("{flight}", flight));
                alert.addProperty("alert_date", format(new Date(issuedAt * 1000)));
                alert.addProperty("trip_service_flight_segment_guid", segmentGuid);
                alert.addProperty("account_guid", service == null ? null : service.get("account_guid"));
                alert.addProperty("seen", false);
                alert.addProperty("alert_guid", guid);
                alert.addProperty("deleted", false);
                alert.addProperty("created_at", now);
                alert.addProperty("updated_at", now);
                store("flight_stats_alert", guid, alert, null, now);
            }
        }
    }

    /** The code of the airline with this guid, from the suppliers of the reference data or the trip store. */
    private static String airlineCode(String guid) {
        Record supplier = find("supplier", guid);
        if (supplier != null) return supplier.get("code");
        for (JsonElement item : tripStore().getAsJsonArray("supplier")) {
            if (item.getAsJsonObject().get("guid").getAsString().equals(guid)) return item.getAsJsonObject().get("code").getAsString();
        }
        return "";
    }

    private static Date parseDate(String text) {
        if (text == null || text.length() < 16) return null;
        String plain = text.replace('T', ' ');
        try {
            return new SimpleDateFormat(plain.length() >= 19 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", Locale.US)
                    .parse(plain.substring(0, Math.min(plain.length(), 19)));
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    // ---- values

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
