/*
 * Loads weather for a list of trips on an IntentService worker thread and broadcasts the results.
 * startWeather sends the trips as a serializable extra, and onHandleIntent hands them to
 * loadWeatherForTrips. For each trip, the number of days until its start date picks current
 * weather, a daily forecast or no request. The request helpers return nothing; they set the shared
 * connection field, which loadWeatherForTrips reads and disconnects before moving to the next
 * trip. A "weather_finished" broadcast then carries a map from trip id to Weather.
 */
package net.talnovo.android.TravList.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Country;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.Weather;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;

public class TemperatureService extends IntentService {
    /**
     * Written by requestCurrentWeather and requestForecast, then read, drained and disconnected by
     * loadWeatherForTrips.
     */
    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
    /**
     * Holds the trip list of the intent being handled; each intent replaces it.
     */
    private ArrayList<Trip> trips;

    public TemperatureService() {
        super("TemperatureService");
    }

    /**
     * Returns only trips that got a reply. Trips already cached, starting 5 or more days out, or
     * whose request could not be opened or read get no entry.
     */
    private HashMap<UUID, Weather> loadWeatherForTrips(ArrayList<Trip> trips) {
        HashMap<UUID, Weather> weatherList = new HashMap<>();
        if (trips != null) {
            for (int i = 0; i < trips.size(); i++) {
                // Trips whose id is already a key in App.weatherByTrip are skipped.
                if (!App.weatherByTrip.containsKey(trips.get(i).getId())) {
                    // Trips that get no request below must not read an earlier trip's connection
                    connection = null;
                    // Integer division truncates toward zero, so 2.5 days gives a forecast with
                    // cnt=2, and 12 hours or a past start date gives current weather. 5 or more
                    // days sends no request.
                    final int numberOfDays = (int) (DateUtils.getMillisBetween(DateUtils.getNowDateTime(), trips.get(i).getStartDate()) / (24 * 60 * 60 * 1000));
                    if (numberOfDays <= 0) {
                        requestCurrentWeather(trips.get(i));
                    } else if (numberOfDays < 5) {
                        requestForecast("" + numberOfDays, trips.get(i));
                    }

                    try {
                        StringBuffer buffer = new StringBuffer();

                        String line;
                        if (connection != null) {

                            // getInputStream sends the request; an IOException here or while
                            // reading skips this trip.
                            inputStream = connection.getInputStream();

                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                            while ((line = reader.readLine()) != null) {
                                // Lines are rejoined with CRLF, so the stored text keeps its line
                                // structure.
                                buffer.append(line + "\r\n");
                            }

                            inputStream.close();
                            connection.disconnect();

                            String response = buffer.toString();

                            // numberOfDays above 0 marks the response as a forecast in
                            // buildWeatherData.
                            weatherList.put(trips.get(i).getId(), buildWeatherData(response, numberOfDays));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block repeats the close and disconnect even after a
                        // successful read; anything these throw is swallowed.
                        try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                        } catch (Throwable ignore) {
                        }
                        try {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                }
            }
        }

        return weatherList;
    }

    /**
     * Wraps the raw reply, flagging it true for a forecast and false for current weather; a null
     * reply gives null.
     */
    private Weather buildWeatherData(String response, int numberOfDays) {
        if (response != null && numberOfDays > 0) {
            return new Weather(response, true);
        } else if (response != null) {

            return new Weather(response, false);
        }

        return null;
    }

    /**
     * Starts this service to load the weather for the given trips. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startWeather(Context context, ArrayList<Trip> trips) {
        // The list travels as a Serializable extra, so every Trip and the objects it refers to
        // must serialize.
        Intent intent = new Intent(context, TemperatureService.class);
        intent.setAction("net.talnovo.travlist.Services.action.weather");
        intent.putExtra("trip", trips);

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.talnovo.travlist.Services.action.weather".equals(action)) {
                // Unchecked cast of the extra set by startWeather; a missing extra gives null,
                // which loadWeatherForTrips turns into an empty map.
                trips = (ArrayList<Trip>) intent.getSerializableExtra("trip");
                HashMap<UUID, Weather> weatherData = loadWeatherForTrips(trips);

                Intent done = new Intent();
                done.setAction("weather_finished");
                // HashMap is Serializable, which lets the result map ride along in the broadcast.
                done.putExtra("weatherData", weatherData);
                App.getContext().sendBroadcast(done);
            }
        }
    }

    /**
     * Refreshes the trip's city and country from the database before reading their names, then
     * opens a daily-forecast connection for "city,country". The country name is used when it is
     * present, the country code when it is not, and no connection is opened without a country.
     */
    private void requestForecast(String numberOfDays, Trip trip) {
        String encodedCityName = "";
        City city = trip.getCity();
        Country country = trip.getCountry();
        refreshCity(city);
        refreshCountry(country);
        if (city != null && city.getName() != null) {
            try {
                // URLEncoder uses form encoding, so "São Paulo" becomes "S%C3%A3o+Paulo". A
                // missing city name leaves the part before the comma empty.
                encodedCityName = URLEncoder.encode(city.getName(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (country != null && country.getName() != null) {
            try {
                String encodedCountryName = URLEncoder.encode(country.getName(), "utf-8");

                connection = (HttpURLConnection) (new URL("http://api.openweathermap.org/data/2.5/forecast/daily?q=" +
                        encodedCityName +
                        "," +
                        encodedCountryName +
                        "&cnt=" + numberOfDays +
                        "&APPID=YOUR_OPENWEATHERMAP_API_KEY")).openConnection();
                // Returning here stops the country-code branch below from replacing a connection
                // already built from the name.
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // Reached only when the country has no name or encoding failed before the URL was built; a
        // null code would appear as the text "null" in the query.
        if (country != null) {
            try {
                connection = (HttpURLConnection) (new URL("http://api.openweathermap.org/data/2.5/forecast/daily?q=" +
                        encodedCityName +
                        "," +
                        country.getCode() + "&cnt=" + numberOfDays +
                        "&APPID=YOUR_OPENWEATHERMAP_API_KEY")).openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ORMLite's refresh reloads the object's fields from its row, filling in a foreign object that
     * may hold only its id.
     */
    private void refreshCountry(Country country) {
        try {
            DatabaseHelper.getInstance().getCountryDao().refresh(country);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void refreshCity(City city) {
        try {
            DatabaseHelper.getInstance().getCityDao().refresh(city);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same city and country lookup and fallback as requestForecast, but opens a current-weather
     * connection with no day count.
     */
    private void requestCurrentWeather(Trip trip) {
        String encodedCityName = "";
        City city = trip.getCity();
        Country country = trip.getCountry();
        refreshCity(city);
        refreshCountry(country);
        if (city != null && city.getName() != null) {
            try {
                encodedCityName = URLEncoder.encode(city.getName(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (country != null && country.getName() != null) {
            try {
                String encodedCountryName = URLEncoder.encode(country.getName(), "utf-8");

                URL url = new URL("http://api.openweathermap.org/data/2.5/weather?q=" + encodedCityName + "," + encodedCountryName + "&APPID=YOUR_OPENWEATHERMAP_API_KEY");

                connection = (HttpURLConnection) url.openConnection();
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        if (country != null) {
            try {
                URL url = new URL("http://api.openweathermap.org/data/2.5/weather?q=" + encodedCityName + "," + country.getCode() + "&APPID=YOUR_OPENWEATHERMAP_API_KEY");

                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
