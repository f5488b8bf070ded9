/*
 * Part of the stand-in server (see StandInServer): stands in for trips.example, the agency's trip
 * store. It keeps the trips of data/trips.json (with their services, flight segments, cities,
 * countries, suppliers, vendors and hotels) and answers load-trip-by-code with the trip whose code
 * or guid is asked for, in the server sync's form: {"data": {"trip": [...], "trip_service": [...],
 * "trip_service_flight_segment": [...], "city": [...], "country": [...], "supplier": [...],
 * "vendor": [...], "hotel": [...]}}, and for a shared trip (asked for by guid) "account": [its
 * owner's account as synced]. A trip claimed by code becomes the claiming device's account's.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class Trips {

    /** The trip store: one array of records per group, as in data/trips.json. */
    private final JsonObject store;

    private Trips(JsonObject store) {
        this.store = store;
    }

    static void register(StandInServer server) {
        // The store is shared with the sync (Sync.tripStore): one copy of the agency's trips.
        Trips trips = new Trips(Sync.tripStore());
        server.on("trips.example/v1/load-trip-by-code", trips::loadTrip);
    }

    /** A code (any case) or a trip guid (shared trips) in; the trip and what it refers to out. */
    private JsonElement loadTrip(Map<String, String> form) throws StandInServer.ApiError {
        String code = form.get("code");
        String guid = form.get("guid");
        if ((code == null || code.trim().isEmpty()) && (guid == null || guid.isEmpty())) {
            throw new StandInServer.ApiError(400, "Please enter the trip code you received from your agency.");
        }
        JsonObject trip = null;
        for (JsonElement element : store.getAsJsonArray("trip")) {
            JsonObject candidate = element.getAsJsonObject();
            if (code != null ? code.trim().equalsIgnoreCase(text(candidate, "trip_code_new_trip"))
                    : guid.equalsIgnoreCase(text(candidate, "guid"))) {
                trip = candidate;
                break;
            }
        }
        if (trip == null) {
            throw new StandInServer.ApiError(404, code != null
                    ? "No trip was found for the code " + code.trim() + ". Please check the code and try again."
                    : "This trip is no longer available.");
        }

        // A trip claimed by code is linked, with its services, to the account of the device that
        // claims it (when the stand-in knows one), as the agency's server links a booking to the
        // customer who claims it; the store keeps the link.
        String account = code == null ? null : Sync.accountOf(form.get("hardware_id"));
        if (account != null) {
            trip.addProperty("account_guid", account);
            for (JsonElement service : store.getAsJsonArray("trip_service")) {
                if (text(trip, "guid").equals(text(service.getAsJsonObject(), "trip_guid"))) {
                    service.getAsJsonObject().addProperty("account_guid", account);
                }
            }
        }

        JsonArray services = select("trip_service", "trip_guid", set(text(trip, "guid")));
        Set<String> serviceGuids = values(services, "guid");
        JsonArray segments = select("trip_service_flight_segment", "trip_service_guid", serviceGuids);
        JsonArray hotels = select("hotel", "guid", values(services, "hotel_guid"));

        Set<String> cityGuids = set(text(trip, "city_guid"));
        cityGuids.addAll(values(services, "pick_up_location_city_guid"));
        cityGuids.addAll(values(services, "drop_off_location_city_guid"));
        cityGuids.addAll(values(segments, "departure_city_guid"));
        cityGuids.addAll(values(segments, "arrival_city_guid"));
        cityGuids.addAll(values(hotels, "city_guid"));
        JsonArray cities = select("city", "guid", cityGuids);

        Set<String> countryGuids = set(text(trip, "country_guid"));
        countryGuids.addAll(values(cities, "country_guid"));

        Set<String> supplierGuids = values(services, "supplier_guid");
        supplierGuids.addAll(values(segments, "supplier_guid"));
        supplierGuids.addAll(values(segments, "airline_guid"));

        JsonArray trips = new JsonArray();
        trips.add(trip.deepCopy());
        JsonObject data = new JsonObject();
        data.add("trip", trips);
        data.add("trip_service", services);
        data.add("trip_service_flight_segment", segments);
        data.add("city", cities);
        data.add("country", select("country", "guid", countryGuids));
        data.add("supplier", select("supplier", "guid", supplierGuids));
        data.add("vendor", select("vendor", "guid", values(services, "vendor_guid")));
        data.add("hotel", hotels);
        // A shared trip comes with its owner's account (as the owner's device synced it), whom
        // the home card names.
        Sync.Record owner = code == null ? Sync.find("account", text(trip, "account_guid")) : null;
        if (owner != null) {
            JsonArray accounts = new JsonArray();
            accounts.add(owner.json.deepCopy());
            data.add("account", accounts);
        }
        return data;
    }

    /** Copies of the group's records whose key holds one of the values. */
    private JsonArray select(String group, String key, Set<String> values) {
        JsonArray selected = new JsonArray();
        for (JsonElement element : store.getAsJsonArray(group)) {
            if (values.contains(text(element.getAsJsonObject(), key))) {
                selected.add(element.deepCopy());
            }
        }
        return selected;
    }

    private static Set<String> values(JsonArray records, String key) {
        Set<String> values = new LinkedHashSet<>();
        for (JsonElement element : records) {
            String value = text(element.getAsJsonObject(), key);
            if (value != null) values.add(value);
        }
        return values;
    }

    private static Set<String> set(String value) {
        Set<String> values = new LinkedHashSet<>();
        if (value != null) values.add(value);
        return values;
    }

    private static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
