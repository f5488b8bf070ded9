/*
 * Requests flights leaving an airport within a one-hour window and lists the returned segments in
 * a FlightSearchListResultsActivity. buildParams turns the four positional arguments into request
 * fields. onResult either decodes the "flights" array with Gson and passes the list on, or hands
 * the raw response to showResponse.
 */
package net.talnovo.android.TravList.AddTrip.tasks;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSearchListResultsActivity;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Services.BaseServiceTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that consumes the search-flight REST API to fetch
 * flight segments based on departure airport and time.
 * 
 */

public class DepartureAirportSearchTask extends BaseServiceTask
{
    public DepartureAirportSearchTask(Context context, String loadingMessage)
    {
        super(context, loadingMessage);
    }

    @Override
    public String getUrl()
    {
        return "https://api.agency.example/v1/search-flight/departure-airport";
    }

    /**
     * The argument order is supplier guid, date, time, airport guid. The hour is the text before
     * the first colon, so "07:45" sends hour_of_day "07"; a time without a colon throws. An empty
     * supplier guid omits supplier_guid.
     */
    @Override
    public HashMap<String, String> buildParams( String... params)
    {
        HashMap<String, String> myParams = new HashMap<>();
        myParams.put("departure_airport_guid", params[3]);
        myParams.put("departure_date",  params[1]);

        String time = params[2];
        String hour = time.substring(0,  time.indexOf(":"));

        myParams.put("hour_of_day", hour);
        myParams.put("num_hours", "1");

        if(!params[0].equals(""))
            myParams.put("supplier_guid", params[0]);

        return myParams;
    }

    @Override
    public void onResult(String result)
    {
        List<FlightSegment> body = new ArrayList<>();

        // Any failed check sends the result to showResponse instead. On success the context is
        // cast to FlightSearchListResultsActivity, and without a "flights" array an empty list is
        // shown.
        if(result != null && !hasError && !isCancelled()
                && super.parseResponseOrError(result) != null)
        {
            Type resultType = new TypeToken<List<FlightSegment>>(){}.getType();

            try {

                if(new JSONObject(result).optJSONArray("flights") != null)
                {
                    body = new Gson().fromJson(new JSONObject(result).optJSONArray("flights").toString(), resultType);
                }
                ((FlightSearchListResultsActivity)context).showResults(body);

            } catch (JSONException e) {
                // Parsing failures are only logged; the dialog is still dismissed after this.
                e.printStackTrace();
            }
            super.getDialog().dismiss();
        }
        else
            super.showResponse(result);
    }
}
