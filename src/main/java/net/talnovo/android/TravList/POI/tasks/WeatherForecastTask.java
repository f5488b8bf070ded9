package net.talnovo.android.TravList.POI.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import net.talnovo.android.TravList.POI.Activities.PointsOfInterestActivity;
import net.talnovo.android.TravList.Util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask to fetch the weather forecast for a particular city and
 * send the results to the activity
 */
public class WeatherForecastTask extends AsyncTask<String, String, String> {

    /**
     * URL for weather forecast
     */
    private static String forecastUrl = "http://api.openweathermap.org/data/2.5/forecast/daily?q=";

    /**
     * Android context
     */
    private Context context;

    /**
     * Stream
     */
    InputStream stream = null;

    /**
     * Default Constructor
     *
     * @param context Android context
     */
    public WeatherForecastTask(Context context) {
        this.context = context;
    }


    /**
     * Fetches the data from the server and returns the response
     *
     * @param strings city name and country
     * @return the result string
     */
    protected String fetchForecast(final String... strings) {

        HttpURLConnection urlConnection = null;

        try {

            // encodes and creates the request URL
            String encode = URLEncoder.encode(strings[0], "utf-8") + "," + strings[1];
            // Requests 7 days, with the language taken from the first two characters of the
            // default locale, e.g. "en_US" gives "en".
            URL url = new URL(forecastUrl + encode + "&cnt=7" + "&lang=" + Locale.getDefault()
                    .toString().substring(0, 2) + "&APPID=YOUR_OPENWEATHERMAP_APP_ID");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            urlConnection.connect();

            // reads the stream
            StringBuffer stringBuffer = new StringBuffer();

            // Lines are rejoined with CRLF; the JSON parser ignores these line breaks.
            stream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line + "\r\n");
            }
            stream.close();
            urlConnection.disconnect();


            return stringBuffer.toString();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // Runs after the successful return too, so the stream and connection may be closed
            // twice.
            try {
                // closes the stream
                if (stream != null) {
                    stream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Parses the result and passes it to the activity
     *
     * @param result the server response
     */
    protected void deliverForecast(String result) {

        try {
            // Delivers only to PointsOfInterestActivity; a null result or any other context drops
            // the forecast silently.
            if (result != null && context != null && context instanceof PointsOfInterestActivity) {
                ((PointsOfInterestActivity) context).onForecastLoaded(AppUtils.parseForecast(new JSONObject(result)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the activity callback may touch views.
        deliverForecast(result);

    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchForecast(strings);
    }


}
