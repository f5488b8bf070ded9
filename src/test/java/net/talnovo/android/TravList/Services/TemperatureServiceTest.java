/*
 * Checks that the home screen gets the weather for each trip whose city the weather service knows,
 * stores it in App.weatherByTrip under the trip's GUID, and shows it on that trip's card only.
 * Set-up drops the database singleton, clears the static syncing flag and the weather map, and
 * runs the sync intent service once so the bundled cities and countries exist before trips refer
 * to them. The test then builds the home screen, runs the services it started and hands it the
 * finish broadcast, and checks first the stored map and then the pager's visible temperature
 * fields.
 */
package net.talnovo.android.TravList.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Weather;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TemperatureServiceTest {

    private static final String RIYADH = "20728d07-8ecf-5e04-a1e0-361ec3155bd0";
    private static final String SAUDI_ARABIA = "7c5edf76-9471-5343-8d9f-440f8f1d1e4d";

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        // Static state can outlive a test, so the flag and the weather map are reset here.
        SyncService.isSyncing = false;
        App.weatherByTrip.clear();
        // the bundled cities and countries
        Robolectric.buildIntentService(net.talnovo.android.TravList.Base.SyncService.class,
                new Intent().setAction("net.talnovo.travlist.Base.action.Sync")).handleIntent();
    }

    @Test
    public void theHomePagerGetsTheWeatherOfEachTripsCityAndSkipsACityTheServiceDoesNotKnow() throws Exception {
        LocalTrip riyadh = new LocalTrip("SV1020", 600, RIYADH, SAUDI_ARABIA);
        // Saved only on the phone, with a fresh random GUID; this is the city the test expects to
        // get no weather.
        City village = new Gson().fromJson("{\"name\":\"Al Ula Oasis Village\",\"country_guid\":\"" + SAUDI_ARABIA + "\"}", City.class);
        village.setUUID(UUID.randomUUID());
        DatabaseHelper.getInstance().saveCity(village);
        LocalTrip unknown = new LocalTrip("EK2", 600, village.getGuid(), SAUDI_ARABIA);
        // it started later: the Riyadh trip's card comes first
        unknown.trip.setStartDate(LocalTrip.at(-60));
        DatabaseHelper.getInstance().getTripDao().update(unknown.trip);

        // The home screen asks for the weather of its trips; the service runs and answers.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity main = screen.get();
        Start.runStartedServices();
        // Hands the "weather_finished" broadcast to the activity so that its receiver has run
        // before the checks below.
        ScreenBroadcasts.deliver(main, "weather_finished");

        Weather weather = App.weatherByTrip.get(riyadh.trip.getGuid());
        assertNotNull(weather);
        // The stored value reads as kelvin: the bounds are 0 °C and 50 °C.
        assertTrue(weather.getTemperature() > 273.15 && weather.getTemperature() < 273.15 + 50);
        assertNotNull(weather.getIcon());
        assertFalse(App.weatherByTrip.containsKey(unknown.trip.getGuid()));
        // Exactly one entry, for the Riyadh trip and none for the village trip.
        assertEquals(1, App.weatherByTrip.size());
        // shown on the trip's card, and on it only, when the home screen shows again
        screen.pause().resume();
        ViewGroup pager = main.findViewById(R.id.vp_trips);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView temperature = pager.getChildAt(i).findViewById(R.id.txt_temperature);
            // Only visible temperature fields count, so a single entry means that only one card
            // shows a temperature.
            if (temperature.getVisibility() == View.VISIBLE) shown.add(temperature.getText().toString());
        }
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).endsWith("°C"));
    }
}
