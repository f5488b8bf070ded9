/*
 * Builds a weather reading, made of a temperature and an icon code, from JSON text for either a
 * current report or a forecast. The constructor picks the parser, each parser fills the
 * temperature, and both share parseIcon. JSON errors are printed and swallowed rather than thrown,
 * so a failed parse leaves fields unset, at 0.0 and null.
 */
package net.talnovo.android.TravList.Models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather implements Serializable {

    private double temperature;
    private String icon;

    public Weather(String weatherData, boolean forecast) {

        if (!forecast) parseCurrent(weatherData);
        else parseForecast(weatherData);

    }

    /**
     * Reads only the first entry of "list", taking the "day" value of its "temp" object and the
     * icon from its "weather" array; an empty or absent list leaves both fields unset.
     */
    private void parseForecast(String weatherData) {
        JSONArray jsonArray;
        try {
            JSONObject jsonObject = new JSONObject(weatherData);
            jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() >= 0) {
                if (jsonArray.length() > 0) {
                    // A missing "temp" object gives null here and leaves the temperature unset.
                    parseDayTemp(jsonArray.getJSONObject(0).optJSONObject("temp"));
                    parseIcon(jsonArray.getJSONObject(0).optJSONArray("weather"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the icon from the first element only; an empty array makes get(0) throw a
     * JSONException, which is caught and leaves the icon as it was.
     */
    private void parseIcon(JSONArray optJSONArray) {
        if (optJSONArray != null && optJSONArray.length() >= 0) {
            try {
                icon = new JSONObject(optJSONArray.get(0).toString()).optString("icon");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing or null "day" key leaves the temperature unset.
     */
    private void parseDayTemp(JSONObject temp) {
        if (temp != null) temperature = temp.optDouble("day", temperature);
    }

    private void parseCurrent(String weatherData) {

        try {
            JSONObject jsonObject = new JSONObject(weatherData);

            // The temperature is parsed before the icon, and getJSONObject throws when "main" is
            // missing, so in that case the icon is skipped as well.
            parseCurrentTemp(jsonObject.getJSONObject("main"));
            parseIcon(jsonObject.optJSONArray("weather"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseCurrentTemp(JSONObject main) {
        // Falls back to the current value, 0.0 right after construction, when "temp" is absent;
        // for {"main":{"temp":12.5}} the temperature becomes 12.5.
        this.temperature = main.optDouble("temp", temperature);
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }
}
