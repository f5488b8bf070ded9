/*
 * Checks that SyncService, run synchronously through Robolectric's intent service controller,
 * fills a freshly emptied database with the bundled reference data, and does so only for its sync
 * action. Each test starts from TestData.freshDatabase. It sends one intent through runSync, then
 * reads the results back through the DatabaseHelper singleton.
 */
package net.talnovo.android.TravList.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.database.Cursor;

import java.util.UUID;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
    }

    /**
     * Builds an explicit intent and calls handleIntent directly, so the service's work runs on the
     * test thread and the database is already filled when runSync returns.
     */
    private void runSync(String action) {
        Intent intent = new Intent(App.getAppContext(), SyncService.class).setAction(action);
        Robolectric.buildIntentService(SyncService.class, intent).handleIntent();
    }

    @Test
    public void importsTheBundledReferenceData() throws Exception {
        runSync("net.talnovo.travlist.Base.action.Sync");
        DatabaseHelper db = DatabaseHelper.getInstance();

        // The city is fetched by a fixed GUID. Its country and the airport coded RUH are then
        // checked to point back at it, so the test covers the links between tables as well as
        // their contents.
        City riyadh = db.getCityByGuid(UUID.fromString("20728d07-8ecf-5e04-a1e0-361ec3155bd0"));
        assertEquals("Riyadh", riyadh.getName());
        assertNotNull(db.getCountryByGuid(UUID.fromString(riyadh.getCountryGUID())));
        Airport airport = db.getAirportDao().queryForEq("code", "RUH").get(0);
        assertEquals(riyadh.getUUID().toString(), airport.getCityGuid());
        // An empty search text with type "flight" must still match at least one supplier.
        Cursor airlines = db.searchSuppliersByType("", "flight");
        assertFalse(airlines.getCount() == 0);
        assertFalse(db.getContentByType("faq").isEmpty());
    }

    @Test
    public void ignoresOtherActions() throws Exception {
        // Any action other than the sync one must leave the city table at zero rows.
        runSync("some.other.action");
        assertEquals(0, DatabaseHelper.getInstance().getCityDao().countOf());
    }
}
