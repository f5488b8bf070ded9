package net.talnovo.android.TravList.POI.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import net.talnovo.android.TravList.Models.destination.Destination;
import net.talnovo.android.TravList.POI.Activities.PointsOfInterestActivity;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

import org.json.JSONObject;

/**
 * Destination data loading Task
 */
public class DestinationLoadTask extends AsyncTask<String, String, Destination> {

    /**
     * Name of the city
     */
    String cityName;

    /**
     * App context
     */
    Context context;


    /**
     * Default Constructor
     *
     * @param name    City name
     * @param context Context
     */
    public DestinationLoadTask(String name, Context context) {
        this.cityName = name;
        this.context = context;

    }


    /**
     * Function which writes Cached file to the internal storage
     */
    private void writeCache(String cityName, String contents) {

        try {
            // The cache file lives in the app data directory, named by the city with spaces
            // removed.
            FileWriter file = new FileWriter(App.getAppContext().getApplicationInfo().dataDir
                    + "/" + cityName);

            file.write(contents);
            file.flush();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Function which reads Cached file from the internal storage
     */
    public String readCache(String cityName) {


        try {
            File f = new File(App.getAppContext().getApplicationInfo().dataDir
                    + "/" + cityName);

            FileInputStream fin = new FileInputStream(f);

            // available() is taken as the full file length and a single read fills the buffer.
            int length = fin.available();
            byte[] buffer = new byte[length];

            fin.read(buffer);
            fin.close();
            // Decodes with the platform default charset; any read failure returns null.
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Initiates the loading of destination data.
     *
     * @param strings string array
     * @return destination if success else null
     */
    protected Destination loadDestination(String... strings) {


        // checks if we have cached data
        String contents = readCache(cityName.replace(" ", ""));
        Destination destination = null;
        Gson gson = new Gson();
        // fetches data from web
        if (contents == null || contents.length() < 100) {
            try {

                destination = null;

                contents = AppUtils.fetchGuide(null, cityName.replace(" ", ""));

                if (contents != null) {
                    try {
                        // A missing "destination" object throws inside the try and leaves
                        // destination null.
                        destination = gson.fromJson(new JSONObject(contents).optJSONObject("destination")
                                .toString(), Destination.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only responses that give a destination and are over 100 chars are cached,
                // matching the threshold that rejects short cache content.
                if (destination != null && contents.length() > 100) {

                    writeCache(cityName.replace(" ", ""), contents);
                }

            } finally {
            }

        } else {

            // fetches data from cache
            try {
                // creates JSON object and returns the destination
                destination = gson.fromJson(new JSONObject(contents).optJSONObject("destination")
                        .toString(), Destination.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null means neither the cache nor the web gave a parsable destination.
        return destination;
    }

    /**
     * Sends the destination model to the activity
     *
     * @param destination destination model
     */
    protected void deliverDestination(Destination destination) {
        // Null is still delivered so the activity learns that loading ended.
        if (context instanceof PointsOfInterestActivity) {
            ((PointsOfInterestActivity) context).onDestinationLoaded(destination);
        }

    }

    @Override
    protected void onProgressUpdate(String... values) {
        handleProgress(values);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Destination destination) {

        deliverDestination(destination);

    }

    /**
     * Indicates progress during loading process.
     *
     * @param values values
     */
    protected void handleProgress(String... values) {

    }

    @Override
    protected Destination doInBackground(String... strings) {
        return loadDestination(strings);
    }
}
