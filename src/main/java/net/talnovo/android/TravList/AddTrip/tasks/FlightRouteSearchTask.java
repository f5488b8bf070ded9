/*
 * Searches flights on a route for a departure date and shows the returned segments in a
 * FlightSearchListResultsActivity. buildParams maps the positional arguments, and onResult either
 * decodes the "flights" array with Gson and passes the list on, or gives the raw response to
 * showResponse.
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
 * flight segments based on route and departure date.
 *
 */

public class FlightRouteSearchTask extends BaseServiceTask {

    public FlightRouteSearchTask(Context context, String loadingMessage) {
        super(context, loadingMessage);
    }

    @Override
    public String getUrl() {
        return "https://api.agency.example/v1/search-flight/route-departure";
    }

    /**
     * The supplier guid comes last here, not first as in the other flight searches: departure
     * guid, arrival guid, date, supplier guid. An empty supplier guid leaves supplier_guid out of
     * the request.
     */
    @Override
    public HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> myParams = new HashMap<>();
        myParams.put("departure_airport_guid", params[0]);
        myParams.put("arrival_airport_guid", params[1]);
        myParams.put("departure_date", params[2]);

        if (!params[3].equals(""))
            myParams.put("supplier_guid", params[3]);

        return myParams;
    }

    @Override
    public void onResult(String result) {

        List<FlightSegment> body = new ArrayList<>();

        // Any failed check routes the result to showResponse. On success a missing "flights" array
        // yields an empty list, and the context must be a FlightSearchListResultsActivity.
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
                // A malformed body is logged, showResults is skipped, and the dialog is still
                // dismissed.
                e.printStackTrace();
            }
            super.getDialog().dismiss();

        } else
            super.showResponse(result);
    }
}
