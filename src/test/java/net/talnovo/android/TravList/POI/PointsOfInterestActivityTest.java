/*
 * Tests a trip's points of interest screen: its section list, the guide file it keeps, and the
 * failure path for a city without a guide. The guide is stored as a file named after the city in
 * the app's data directory. The first test edits that file between visits to show the screen reads
 * it back and lists sections in its own order. The second test stores an unknown city and checks
 * the error dialog, the missing forecast and that confirming the dialog closes the screen.
 */
package net.talnovo.android.TravList.POI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.POI.Activities.FactsActivity;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsOfInterestActivityTest {

    @Before
    public void setUp() throws Exception {
        Guides.setUp();
    }

    /**
     * Lays out the section recycler and collects each row's name in display order.
     */
    private static List<String> sectionNames(Activity screen) {
        List<String> names = new ArrayList<>();
        for (View row : Guides.rows((RecyclerView) screen.findViewById(R.id.rv_sections))) names.add(Guides.text(row, R.id.tv_options_name));
        return names;
    }

    @Test
    public void theCityGuideIsLoadedCachedAndListedBySection() throws Exception {
        Trip trip = Guides.trip("Riyadh");
        Activity screen = Guides.attractions(trip);

        // "Find attractions" heads the list, ahead of the guide's four sections.
        assertEquals("[Find attractions, The City, Do & See, Eating, Accommodation]", sectionNames(screen).toString());
        assertEquals("3", Guides.text(Guides.row((RecyclerView) screen.findViewById(R.id.rv_sections), R.id.tv_options_name, "Do & See"), R.id.tv_count));
        // The slide counter starts at the first of three backdrop slides.
        assertEquals("1/3", ((TextView) screen.findViewById(R.id.txt_slide_number)).getText().toString());
        // the blurred backdrop is drawn, and the blur keeps no RenderScript object open
        ImageView backdrop = (ImageView) screen.findViewById(R.id.img_blured);
        TestData.await(() -> backdrop.getDrawable() != null);
        // ShadowCloseGuard collects objects left unclosed; none of them may have a stack trace
        // passing through BitmapBlur.
        for (Throwable open : ShadowCloseGuard.getErrors()) assertFalse(Log.getStackTraceString(open).contains("BitmapBlur"));

        // the guide is kept and read back from the app's data on the next visit
        File cache = new File(App.getAppContext().getApplicationInfo().dataDir, "Riyadh");
        // The kept guide is the file named "Riyadh" in the app's data directory, read back as
        // UTF-8 text.
        String guide = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        // After a section in the kept file is renamed, the next visit lists "Old Riyadh", showing
        // the screen read the file.
        Files.write(cache.toPath(), guide.replace("\"The City\"", "\"Old Riyadh\"").getBytes(StandardCharsets.UTF_8));
        assertTrue(sectionNames(Guides.attractions(trip)).contains("Old Riyadh"));

        // a guide with its sections in another order and no icon: listed in the usual order, and
        // its facts open
        JsonObject kept = new JsonParser().parse(guide).getAsJsonObject();
        // This edit starts from the unedited text in guide, so "The City" keeps its original name
        // here.
        kept.getAsJsonObject("destination").remove("icon");
        JsonArray listed = kept.getAsJsonObject("destination").getAsJsonObject("sections").getAsJsonArray("section");
        // Moves the first section to the end of the array, so the file's order differs from the
        // listed order checked below.
        listed.add(listed.remove(0));
        Files.write(cache.toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
        Activity reordered = Guides.attractions(trip);
        assertEquals("[Find attractions, The City, Do & See, Eating, Accommodation]", sectionNames(reordered).toString());
        // Even without an icon in the guide, the facts panel still opens FactsActivity.
        assertEquals(FactsActivity.class, Guides.tap(reordered, reordered.findViewById(R.id.rl_facts_parent)).getClass());

        // each city has its own guide
        assertTrue(sectionNames(Guides.attractions(Guides.trip("Jeddah"))).contains("Do & See"));
        // Jeddah's guide goes into its own file beside Riyadh's, holding Jeddah's content.
        assertTrue(new String(Files.readAllBytes(new File(cache.getParent(), "Jeddah").toPath()), StandardCharsets.UTF_8).contains("Al-Balad"));
    }

    @Test
    public void aCityWithoutGuideOrForecastShowsTheFailures() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance();
        // The new city takes Riyadh's country GUID, so it is saved against a country already
        // stored.
        City riyadh = db.getCityDao().queryForEq("name", "Riyadh").get(0);
        // a city the guide and weather servers do not know, stored as the sync stores one
        db.saveCity(new Gson().fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"name\":\"Abha\",\"code\":\"AHB\",\"iso\":\"Abha\","
                + "\"country_guid\":\"" + riyadh.getCountryGUID() + "\",\"lat\":18.2164,\"lon\":42.5053,\"approved\":true}", City.class));
        // Guides.trip looks the city up by name, so Abha must be saved before this call.
        Trip trip = Guides.trip("Abha");

        net.talnovo.android.TravList.Base.Activities.BaseActivity home = Guides.home();
        Activity screen = Guides.tap(home, Guides.onCard(home, trip, R.id.ll_attractions));
        // The failure is shown in an AccountsDialog; the wait below polls its text until it reads
        // the server-unreachable message.
        AccountsDialog dialog = (AccountsDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.txt_dialog_text);
        TestData.await(() -> screen.getString(R.string.the_server_could_not_be_reached).equals(message.getText().toString()));

        // the forecast request got the API's not-found answer, so there is no forecast to open
        Guides.finishTasks();
        // No forecast was loaded, so tapping the forecast panel only shows the "not available"
        // toast.
        screen.findViewById(R.id.ll_weather_forecast).performClick();
        assertEquals(screen.getString(R.string.not_available), ShadowToast.getTextOfLatestToast());
        dialog.getYesButton().performClick();
        // Confirming the dialog finishes the points of interest screen.
        assertTrue(screen.isFinishing());
    }
}
