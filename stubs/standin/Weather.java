/*
 * Part of the stand-in server (see StandInServer): stands in for OpenWeatherMap
 * (api.openweathermap.org/data/2.5/...), answered in its own JSON shapes (not the app servers'
 * {"data": ...}). The weather is computed from data/weather_cities.json: a city's mean
 * temperature of the month, varied over the local day by its daily range (warmest at 15:00), its
 * rainy months, humidity and place. A city it does not know gets the API's not-found answer (404,
 * {"cod":"404","message":"city not found"}).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Weather {

    private Weather() {
    }

    static void register(StandInServer server) {
        // Both answers ignore appid and lang. OpenWeatherMap refuses a request without a valid key
        // (401) and translates descriptions by lang.
        server.onPlain("api.openweathermap.org/data/2.5/weather", Weather::current);
        server.onPlain("api.openweathermap.org/data/2.5/forecast/daily", Weather::daily);
    }

    /** The current weather of the city named by q ("City", "City,Country" or "City,State,Country"). */
    private static JsonElement current(Map<String, String> query) throws StandInServer.ApiError {
        JsonObject city = findCity(query.get("q"));
        long now = System.currentTimeMillis() / 1000;
        String units = query.get("units");

        JsonObject answer = new JsonObject();
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", city.get("lon").getAsDouble());
        coord.addProperty("lat", city.get("lat").getAsDouble());
        answer.add("coord", coord);
        JsonArray weather = new JsonArray();
        weather.add(condition(city, now));
        answer.add("weather", weather);
        answer.addProperty("base", "stations");
        JsonObject main = new JsonObject();
        main.addProperty("temp", inUnits(temperatureC(city, now), units));
        main.addProperty("feels_like", inUnits(temperatureC(city, now) + (city.get("humidity").getAsInt() > 60 ? 1.5 : -1.0), units));
        main.addProperty("temp_min", inUnits(meanC(city, now) - city.get("daily_range_c").getAsDouble() / 2, units));
        main.addProperty("temp_max", inUnits(meanC(city, now) + city.get("daily_range_c").getAsDouble() / 2, units));
        // Pressure, visibility and wind are fixed here, where OpenWeatherMap reports measured
        // values.
        main.addProperty("pressure", 1013);
        main.addProperty("humidity", city.get("humidity").getAsInt());
        answer.add("main", main);
        answer.addProperty("visibility", 10000);
        JsonObject wind = new JsonObject();
        wind.addProperty("speed", 3.6);
        wind.addProperty("deg", 160);
        answer.add("wind", wind);
        JsonObject clouds = new JsonObject();
        clouds.addProperty("all", condition(city, now).get("id").getAsInt() == 800 ? 0 : 75);
        answer.add("clouds", clouds);
        answer.addProperty("dt", now);
        JsonObject sys = new JsonObject();
        sys.addProperty("country", city.get("country").getAsString());
        // Sunrise and sunset are always 6:00 and 18:00 local time in this stub, whereas the real
        // API computes them from the city's position and date.
        sys.addProperty("sunrise", localTimeToday(city, now, 6));
        sys.addProperty("sunset", localTimeToday(city, now, 18));
        answer.add("sys", sys);
        answer.addProperty("timezone", city.get("timezone").getAsInt());
        answer.addProperty("id", city.get("id").getAsInt());
        answer.addProperty("name", city.get("name").getAsString());
        answer.addProperty("cod", 200);
        return answer;
    }

    /**
     * The daily forecast of the city named by q: cnt days (7 unless given, 16 at most) from the
     * city's today, each at local noon with the day's temperatures (morning, day, evening, night,
     * min and max) and the day's condition.
     */
    private static JsonElement daily(Map<String, String> query) throws StandInServer.ApiError {
        JsonObject city = findCity(query.get("q"));
        long now = System.currentTimeMillis() / 1000;
        String units = query.get("units");
        int count = 7;
        try {
            if (query.get("cnt") != null) count = Math.max(1, Math.min(16, Integer.parseInt(query.get("cnt"))));
        } catch (NumberFormatException e) {
            // the API's default
        }
        JsonArray list = new JsonArray();
        for (int day = 0; day < count; day++) {
            long noon = localTimeToday(city, now + day * 86400L, 12);
            double range = city.get("daily_range_c").getAsDouble();
            JsonObject entry = new JsonObject();
            entry.addProperty("dt", noon);
            entry.addProperty("sunrise", noon - 6 * 3600);
            entry.addProperty("sunset", noon + 6 * 3600);
            JsonObject temp = new JsonObject();
            temp.addProperty("day", inUnits(temperatureC(city, noon), units));
            temp.addProperty("min", inUnits(meanC(city, noon) - range / 2, units));
            temp.addProperty("max", inUnits(meanC(city, noon) + range / 2, units));
            temp.addProperty("night", inUnits(temperatureC(city, noon + 12 * 3600), units));
            temp.addProperty("eve", inUnits(temperatureC(city, noon + 6 * 3600), units));
            temp.addProperty("morn", inUnits(temperatureC(city, noon - 6 * 3600), units));
            entry.add("temp", temp);
            entry.addProperty("pressure", 1013);
            entry.addProperty("humidity", city.get("humidity").getAsInt());
            JsonArray weather = new JsonArray();
            JsonObject condition = condition(city, noon);
            weather.add(condition);
            entry.add("weather", weather);
            entry.addProperty("speed", 3.6);
            entry.addProperty("deg", 160);
            entry.addProperty("clouds", condition.get("id").getAsInt() == 800 ? 0 : 75);
            entry.addProperty("pop", condition.get("id").getAsInt() == 500 ? 0.6 : 0);
            if (condition.get("id").getAsInt() == 500) entry.addProperty("rain", 2.1);
            list.add(entry);
        }
        JsonObject about = new JsonObject();
        about.addProperty("id", city.get("id").getAsInt());
        about.addProperty("name", city.get("name").getAsString());
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", city.get("lon").getAsDouble());
        coord.addProperty("lat", city.get("lat").getAsDouble());
        about.add("coord", coord);
        about.addProperty("country", city.get("country").getAsString());
        about.addProperty("population", 0);
        about.addProperty("timezone", city.get("timezone").getAsInt());
        JsonObject answer = new JsonObject();
        answer.add("city", about);
        answer.addProperty("cod", "200");
        answer.addProperty("message", 0.0);
        answer.addProperty("cnt", count);
        answer.add("list", list);
        return answer;
    }

    /**
     * The data file's city named by q, matched by name and, when given, by country code or name
     * (case ignored); else the API's not-found (404) or nothing-to-geocode (400) answer.
     */
    static JsonObject findCity(String q) throws StandInServer.ApiError {
        if (q == null || q.trim().isEmpty() || q.trim().startsWith(",")) {
            throw notFound(400, "Nothing to geocode");
        }
        // Only the first and last parts are used, so a state in the middle is ignored.
        // OpenWeatherMap uses it to tell apart US cities of one name.
        String[] parts = q.split(",");
        String name = parts[0].trim();
        String country = parts.length > 1 ? parts[parts.length - 1].trim() : "";
        for (JsonElement element : StandInServer.readData("weather_cities.json").getAsJsonArray()) {
            JsonObject city = element.getAsJsonObject();
            if (city.get("name").getAsString().equalsIgnoreCase(name)
                    && (country.isEmpty() || city.get("country").getAsString().equalsIgnoreCase(country)
                    || city.get("country_name").getAsString().equalsIgnoreCase(country))) {
                return city;
            }
        }
        throw notFound(404, "city not found");
    }

    private static StandInServer.ApiError notFound(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("cod", String.valueOf(code));
        body.addProperty("message", message);
        return new StandInServer.ApiError(code, body);
    }

    /** The city's local time at the given epoch seconds. */
    private static Calendar localTime(JsonObject city, long seconds) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        calendar.setTimeInMillis((seconds + city.get("timezone").getAsLong()) * 1000);
        return calendar;
    }

    /** The mean temperature (Celsius) of the city's month at that time. */
    static double meanC(JsonObject city, long seconds) {
        return city.getAsJsonArray("monthly_mean_c").get(localTime(city, seconds).get(Calendar.MONTH)).getAsDouble();
    }

    /** The temperature (Celsius) at that time: the month's mean varied over the day, warmest at 15:00. */
    static double temperatureC(JsonObject city, long seconds) {
        Calendar local = localTime(city, seconds);
        double hour = local.get(Calendar.HOUR_OF_DAY) + local.get(Calendar.MINUTE) / 60.0;
        return meanC(city, seconds) + city.get("daily_range_c").getAsDouble() / 2 * Math.sin(2 * Math.PI * (hour - 9) / 24);
    }

    /** Kelvin by default, as the API answers; Celsius for "metric", Fahrenheit for "imperial". */
    static double inUnits(double celsius, String units) {
        double value = "metric".equals(units) ? celsius
                : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return Math.round(value * 100) / 100.0;
    }

    /** Rain in the city's rainy months, clouds when the month is cool, else clear; night icons outside 6:00-18:00. */
    static JsonObject condition(JsonObject city, long seconds) {
        Calendar local = localTime(city, seconds);
        boolean rainy = false;
        for (JsonElement month : city.getAsJsonArray("rain_months")) {
            if (month.getAsInt() == local.get(Calendar.MONTH) + 1) rainy = true;
        }
        String dayOrNight = local.get(Calendar.HOUR_OF_DAY) >= 6 && local.get(Calendar.HOUR_OF_DAY) < 18 ? "d" : "n";
        JsonObject condition = new JsonObject();
        if (rainy) {
            condition.addProperty("id", 500);
            condition.addProperty("main", "Rain");
            condition.addProperty("description", "light rain");
            condition.addProperty("icon", "10" + dayOrNight);
        } else if (meanC(city, seconds) < 12) {
            condition.addProperty("id", 803);
            condition.addProperty("main", "Clouds");
            condition.addProperty("description", "broken clouds");
            condition.addProperty("icon", "04" + dayOrNight);
        } else {
            condition.addProperty("id", 800);
            condition.addProperty("main", "Clear");
            condition.addProperty("description", "clear sky");
            condition.addProperty("icon", "01" + dayOrNight);
        }
        return condition;
    }

    /** Epoch seconds of the given local hour on the city's current day. */
    private static long localTimeToday(JsonObject city, long seconds, int hour) {
        Calendar local = localTime(city, seconds);
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, 0);
        local.set(Calendar.SECOND, 0);
        return local.getTimeInMillis() / 1000 - city.get("timezone").getAsLong();
    }
}
