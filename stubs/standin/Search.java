/*
 * Part of the stand-in server (see StandInServer): stands in for the agency's flight and hotel
 * searches on api.agency.example (v1/search-flight/flight-departure, route-departure,
 * departure-airport, arrival-airport and v1/search-hotel) that the add-trip screens call.
 *
 * data/flights.json holds the airlines' schedules: each flight (supplier, number, airports,
 * local departure and arrival times, the weekdays it operates, 1 = Monday) becomes a segment on
 * every date it operates. A search filters the schedules by what the request sends and answers
 * the segments as {"flights": [...]} (the app reads that list at the top level), or the error
 * shape with a 404 when nothing matches. data/hotels.json holds the hotels; the hotel search
 * answers those of the requested city as {"hotel": [...]}. The guids are those of the app's
 * bundled reference data (airports, cities, suppliers).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;
import java.util.function.Predicate;

final class Search {

    private static final String HOST = "api.agency.example/v1/";

    private Search() {
    }

    static void register(StandInServer server) {
        JsonArray schedules = StandInServer.readData("flights.json").getAsJsonArray();
        JsonArray hotels = StandInServer.readData("hotels.json").getAsJsonArray();

        server.onPlain(HOST + "search-flight/flight-departure", form -> {
            String supplier = required(form, "supplier_guid");
            String number = required(form, "flight_number").replace(" ", "");
            return flights(schedules, date(form, "departure_date"), false, f ->
                    is(f, "supplier_guid", supplier) && sameNumber(f.get("flight_number").getAsString(), number),
                    "No flight with the number " + number + " on " + form.get("departure_date") + ".");
        });
        server.onPlain(HOST + "search-flight/route-departure", form -> {
            String from = required(form, "departure_airport_guid");
            String to = required(form, "arrival_airport_guid");
            return flights(schedules, date(form, "departure_date"), false, f ->
                    is(f, "departure_airport_guid", from) && is(f, "arrival_airport_guid", to) && airline(f, form),
                    "No flights on this route on " + form.get("departure_date") + ".");
        });
        server.onPlain(HOST + "search-flight/departure-airport", form -> {
            String airport = required(form, "departure_airport_guid");
            int[] hours = hours(form);
            return flights(schedules, date(form, "departure_date"), false, f ->
                    is(f, "departure_airport_guid", airport) && airline(f, form)
                            && inHours(f.get("departure_time").getAsString(), hours),
                    "No departures from this airport at that time on " + form.get("departure_date") + ".");
        });
        server.onPlain(HOST + "search-flight/arrival-airport", form -> {
            String airport = required(form, "arrival_airport_guid");
            int[] hours = hours(form);
            return flights(schedules, date(form, "arrival_date"), true, f ->
                    is(f, "arrival_airport_guid", airport) && airline(f, form)
                            && inHours(f.get("arrival_time").getAsString(), hours),
                    "No arrivals at this airport at that time on " + form.get("arrival_date") + ".");
        });
        server.onPlain(HOST + "search-hotel", form -> {
            String city = required(form, "city_guid");
            JsonArray found = new JsonArray();
            for (JsonElement hotel : hotels) {
                if (is(hotel.getAsJsonObject(), "city_guid", city)) found.add(hotel.deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.add("hotel", found);
            return answer;
        });
    }

    /**
     * The segments of the matching schedules on the date: departing that day or, for an arrival
     * search, arriving that day (a flight that lands after midnight left the day before).
     */
    private static JsonObject flights(JsonArray schedules, LocalDate date, boolean byArrival,
                                      Predicate<JsonObject> matches, String noneFound) throws StandInServer.ApiError {
        JsonArray found = new JsonArray();
        for (JsonElement element : schedules) {
            JsonObject flight = element.getAsJsonObject();
            if (!matches.test(flight)) continue;
            LocalDate departure = byArrival && overnight(flight) ? date.minusDays(1) : date;
            if (operates(flight, departure)) found.add(segment(flight, departure));
        }
        if (found.size() == 0) throw new StandInServer.ApiError(404, noneFound);
        JsonObject answer = new JsonObject();
        answer.add("flights", found);
        return answer;
    }

    /** One segment as the app's FlightSegment reads it. */
    private static JsonObject segment(JsonObject flight, LocalDate departure) {
        LocalDate arrival = overnight(flight) ? departure.plusDays(1) : departure;
        JsonObject segment = new JsonObject();
        for (String key : new String[]{"supplier_guid", "flight_number", "departure_airport_guid", "arrival_airport_guid",
                "duration", "aircraft_type", "departure_terminal", "arrival_terminal", "distance"}) {
            segment.add(key, flight.get(key));
        }
        segment.addProperty("start_at", departure + " " + flight.get("departure_time").getAsString() + ":00");
        segment.addProperty("end_at", arrival + " " + flight.get("arrival_time").getAsString() + ":00");
        return segment;
    }

    private static boolean overnight(JsonObject flight) {
        return LocalTime.parse(flight.get("arrival_time").getAsString())
                .isBefore(LocalTime.parse(flight.get("departure_time").getAsString()));
    }

    private static boolean operates(JsonObject flight, LocalDate date) {
        for (JsonElement day : flight.getAsJsonArray("days")) {
            if (day.getAsInt() == date.getDayOfWeek().getValue()) return true;
        }
        return false;
    }

    /** "1020", "SV1020" and "sv 1020" all name the schedule's "1020" (the airline is sent apart). */
    private static boolean sameNumber(String scheduled, String asked) {
        String digits = asked.replaceAll("^[A-Za-z]{2}(?=\\d)", "");
        return scheduled.equalsIgnoreCase(digits);
    }

    /** The optional airline filter of the route and airport searches. */
    private static boolean airline(JsonObject flight, Map<String, String> form) {
        String supplier = form.get("supplier_guid");
        return supplier == null || supplier.isEmpty() || is(flight, "supplier_guid", supplier);
    }

    /** The window the airport searches send: hour_of_day and num_hours (one hour if not sent). */
    private static int[] hours(Map<String, String> form) throws StandInServer.ApiError {
        try {
            int from = Integer.parseInt(required(form, "hour_of_day"));
            String span = form.get("num_hours");
            return new int[]{from, span == null || span.trim().isEmpty() ? 1 : Integer.parseInt(span.trim())};
        } catch (NumberFormatException e) {
            throw new StandInServer.ApiError(400, "The hour_of_day and num_hours must be whole hours.");
        }
    }

    /** Whether the time's hour falls in [from, from + span). */
    private static boolean inHours(String time, int[] hours) {
        int hour = LocalTime.parse(time).getHour();
        return hour >= hours[0] && hour < hours[0] + hours[1];
    }

    private static boolean is(JsonObject object, String key, String value) {
        return object.has(key) && object.get(key).getAsString().equalsIgnoreCase(value);
    }

    private static String required(Map<String, String> form, String key) throws StandInServer.ApiError {
        String value = form.get(key);
        if (value == null || value.trim().isEmpty()) throw new StandInServer.ApiError(400, "Missing " + key + ".");
        return value.trim();
    }

    private static LocalDate date(Map<String, String> form, String key) throws StandInServer.ApiError {
        try {
            return LocalDate.parse(required(form, key));
        } catch (DateTimeException e) {
            throw new StandInServer.ApiError(400, "The " + key + " must be a date like 2025-05-01.");
        }
    }
}
