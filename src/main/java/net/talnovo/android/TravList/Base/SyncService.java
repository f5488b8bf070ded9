/*
 * Imports reference data by reading six raw JSON resources in turn and writing each parsed record
 * to the database through DatabaseHelper. startSync sends the single action string that
 * onHandleIntent accepts, and the work runs on IntentService's worker thread, with calls made
 * while it is busy queued behind it. Each resource has its own try/catch, so malformed JSON in one
 * only skips that resource; content management and currency rate rows also catch SQLException one
 * row at a time. Timestamps are logged around the city steps and at the end.
 */
package net.talnovo.android.TravList.Base;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Country;
import net.talnovo.android.TravList.Models.CurrencyRate;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} that imports the bundled reference data (cities,
 * suppliers, airports, countries, content management and currency rates) into the local database.
 */
public class SyncService extends IntentService
{
    public SyncService()
    {
        // IntentService uses this name for its worker thread.
        super("SyncService");
    }

    /**
     * Starts this service to import the bundled data. If the service is already
     * performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startSync (Context context)
    {
        Intent intent = new Intent(context, SyncService.class);
        // Must match the string checked in onHandleIntent; any other action is ignored there.
        intent.setAction("net.talnovo.travlist.Base.action.Sync");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent (Intent intent)
    {
        // onHandleIntent may be passed null when the service is restarted, so nothing runs then.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("net.talnovo.travlist.Base.action.Sync".equals(action))
            {
                importBundledData();
            }
        }
    }

    private void importBundledData ()
    {
        // The logged timestamps bracket the read, parse and save steps for cities.
        Log.d("reading s", DateUtils.getNowDateTime());
        final String json = AppUtils.readRawResource(getApplicationContext(), R.raw.cities);
        Log.d("reading s", DateUtils.getNowDateTime());

        try {
            Log.d("reading parsing", DateUtils.getNowDateTime());
            List<City> cities = AppUtils.parseCityList(new JSONArray(json));
            Log.d("reading parsing s", DateUtils.getNowDateTime());
            // A null list skips saving; the same rule holds for every resource below.
            if (cities != null) {
                Log.d("reading saving", DateUtils.getNowDateTime());
                for (City city : cities) {
                    DatabaseHelper.getInstance().saveCity(city);
                }
                Log.d("reading saving stop", DateUtils.getNowDateTime());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Suppliers
        String s = AppUtils.readRawResource(getApplicationContext(), R.raw.suppliers);

        try {
            List<Supplier> suppliers = AppUtils.parseSupplierList(new JSONArray(s));
            if (suppliers != null) {
                for (Supplier supplier : suppliers)
                    DatabaseHelper.getInstance().saveSupplier(supplier, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Airports
        s = AppUtils.readRawResource(getApplicationContext(), R.raw.airports);

        try {
            List<Airport> airports = AppUtils.parseAirportList(new JSONArray(s));
            if (airports != null) {
                for (Airport airport : airports)
                    DatabaseHelper.getInstance().saveAirport(airport);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Countries
        s = AppUtils.readRawResource(getApplicationContext(), R.raw.countries);

        try {
            List<Country> countries = AppUtils.parseCountryList(new JSONArray(s));
            if (countries != null) {
                for (Country country : countries)
                    DatabaseHelper.getInstance().saveCountry(country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Content management
        s = AppUtils.readRawResource(getApplicationContext(), R.raw.contentmanagement);

        try {
            // This resource is a JSON object parsed into a map, not an array like the others; only
            // the map's values are stored, and the keys serve just to walk it.
            HashMap contentManagementHashMap = AppUtils.parseContentManagementMap(new JSONObject(s));

            if (contentManagementHashMap != null) {
                for (String key : (Set<String>) contentManagementHashMap.keySet()) {
                    try {
                        ((Dao) DatabaseHelper.getInstance().getContentManagementDao()).createOrUpdate(contentManagementHashMap.get(key));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Currency rates
        s = AppUtils.readRawResource(getApplicationContext(), R.raw.currencyrates);

        try {
            List<CurrencyRate> rates = AppUtils.parseCurrencyRateList(new JSONArray(s));
            if (rates != null) {
                for (CurrencyRate rate : rates) {
                    try {
                        // createOrUpdate inserts or updates each rate, and a failing row is
                        // printed without stopping the rest.
                        DatabaseHelper.getInstance().getCurrencyRateDao().createOrUpdate(rate);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logged after the last resource, currency rates, even though the tag names countries.
        Log.d("finished countries", DateUtils.getNowDateTime());
    }
}
