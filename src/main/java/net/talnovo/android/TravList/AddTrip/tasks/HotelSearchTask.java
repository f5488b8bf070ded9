package net.talnovo.android.TravList.AddTrip.tasks;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import net.talnovo.android.TravList.AddTrip.Activities.SearchListForAccommodationsActivity;
import net.talnovo.android.TravList.Models.AccommodationService;
import net.talnovo.android.TravList.Services.BaseServiceTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that consumes the search-hotel REST API to fetch
 * accommodation services for a city.
 */
public class HotelSearchTask extends BaseServiceTask {

    public HotelSearchTask(Context context, String loadingMessage){
        super(context, loadingMessage);
    }

    @Override
    public String getUrl(){
        return "https://api.agency.example/v1/search-hotel";
    }

    /**
     * params[0] must be the city guid; an empty varargs throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public HashMap<String, String> buildParams(String... params)
    {
        HashMap<String, String> myParams = new HashMap<>();
        myParams.put("city_guid", params[0]);

        return myParams;
    }

    /**
     * Reads the "hotel" field as a JSON string holding the list. If that field is missing,
     * optString gives an empty string and no list is shown. Results go only to a
     * SearchListForAccommodationsActivity context. A failure or cancellation goes to
     * showResponse, which shows the message; otherwise the dialog is dismissed.
     */
    @Override
    public void onResult(String result){
        List<AccommodationService> services = null;
        if  (result != null && !hasError && !isCancelled()) {

            Type resultType = new TypeToken<List<AccommodationService>>() {
            }.getType();

            try {
                services = new Gson().fromJson(
                        new JSONObject(result).optString("hotel"), resultType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (services != null && context!=null
                    && context instanceof SearchListForAccommodationsActivity)
                ((SearchListForAccommodationsActivity)context).showAccommodations(services);
        } else {
            super.showResponse(result);
            return;
        }

        super.getDialog().dismiss();
    }


}
