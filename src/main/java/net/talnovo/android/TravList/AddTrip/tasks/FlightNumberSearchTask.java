/*
 * Looks up flights by supplier, flight number and departure date, and lists the returned segments
 * in a FlightSearchListResultsActivity. buildParams maps the three positional arguments, and
 * onResult either decodes the "flights" array with Gson or passes the raw result to showResponse.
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
 * flight segments based on flight number.
 *
 */

public class FlightNumberSearchTask extends BaseServiceTask {

    public FlightNumberSearchTask(Context context, String loadingMessage) {
        super(context, loadingMessage);
    }

    @Override
    public String getUrl() {
        return "https://api.agency.example/v1/search-flight/flight-departure";
    }

    /**
     * The argument order is supplier guid, flight number, date. All three are always sent, unlike
     * the airport searches, which drop an empty supplier guid.
     */
    @Override
    public HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> myParams = new HashMap<>();
        myParams.put("supplier_guid", params[0]);
        myParams.put("flight_number", params[1]);
        myParams.put("departure_date", params[2]);

        return myParams;
    }

    @Override
    public void onResult(String result) {
        List<FlightSegment> body = new ArrayList<>();

        // The success path needs a non-null, uncancelled result with no error flag and a non-null
        // parseResponseOrError. When "flights" is absent an empty list is shown. The context must
        // be a FlightSearchListResultsActivity.
        if (result != null && !hasError && !isCancelled()
                && super.parseResponseOrError(result) != null) {
            Type resultType = new TypeToken<List<FlightSegment>>() {
            }.getType();

            try {

                if (new JSONObject(result).optJSONArray("flights") != null) {
                    body = new Gson().fromJson(new JSONObject(result).optJSONArray("flights").toString(), resultType);
                }
                ((FlightSearchListResultsActivity) context).showResults(body);
            } catch (JSONException e) {
                // After a JSONException no list is shown, yet the loading dialog is dismissed.
                e.printStackTrace();
            }
            super.getDialog().dismiss();
        } else
            super.showResponse(result);
    }
}
