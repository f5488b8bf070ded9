/*
 * Drives a Dubai trip's destination guide through the Guides helpers the way a user would,
 * starting from the trip's card on the main screen and going to its points of interest screen.
 * From there the first test taps the facts panel and checks the city name, the description and the
 * title/value rows built into a LinearLayout. The second opens the "Do & See" section and checks
 * its title, its entry count and the rows of its recycler.
 */
package net.talnovo.android.TravList.POI;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.POI.Activities.FactsActivity;
import net.talnovo.android.TravList.POI.Activities.PoiSectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactsAndSectionsTest {

    @Before
    public void setUp() throws Exception {
        // Before each test this gives a fresh database with the bundled reference data, so each
        // test starts from a known set of trips.
        Guides.setUp();
    }

    @Test
    public void factsShowTheGuidesFactsAndDescription() throws Exception {
        Activity attractions = Guides.attractions(Guides.trip("Dubai"));
        // tap clicks the facts panel, idles the main looper so the click's work runs, and returns
        // the activity the click started; the class check below confirms which screen that was.
        Activity facts = Guides.tap(attractions, attractions.findViewById(R.id.rl_facts_parent));

        assertEquals(FactsActivity.class, facts.getClass());
        assertEquals("Dubai", ((TextView) facts.findViewById(R.id.txt_city_name)).getText().toString());
        assertEquals("A trading port on the creek grown into a city of record-breaking towers.",
                ((TextView) facts.findViewById(R.id.txt_description)).getText().toString());
        LinearLayout info = (LinearLayout) facts.findViewById(R.id.ll_info);
        List<String> rows = new ArrayList<>();
        // Each child of ll_info is one fact row. Joining its title and info with ": " gives
        // strings such as "Population: 3.6 million", so the whole list compares as one string.
        for (int i = 0; i < info.getChildCount(); i++) {
            rows.add(Guides.text(info.getChildAt(i), R.id.txt_section_title) + ": " + Guides.text(info.getChildAt(i), R.id.txt_section_info));
        }
        assertEquals("[Population: 3.6 million, Currency: UAE dirham (AED), Emergency: Police 999, Ambulance 998, "
                + "Opening: Malls 10:00-22:00, Tourist: Visit Dubai, +971 600 555559]", rows.toString());
    }

    @Test
    public void aSectionListsItsEntries() throws Exception {
        Activity section = Guides.section(Guides.attractions(Guides.trip("Dubai")), "Do & See");

        assertEquals(PoiSectionActivity.class, section.getClass());
        assertEquals("Do & See", ((TextView) section.findViewById(R.id.txt_section_title)).getText().toString());
        // The count is padded with a space on each side, so " 3 " matches the three entries listed
        // below.
        assertEquals(" 3 ", ((TextView) section.findViewById(R.id.txt_section_number)).getText().toString());
        List<String> rows = new ArrayList<>();
        for (View row : Guides.rows((RecyclerView) section.findViewById(R.id.rv_pois))) {
            // The section's description row has no tv_title and uses etv_description, so it adds
            // plain text. That is why the expected list starts with a sentence rather than a
            // "title - address" pair.
            if (row.findViewById(R.id.tv_title) != null) rows.add(Guides.text(row, R.id.tv_title) + " - " + Guides.text(row, R.id.tv_description));
            else rows.add(((TextView) row.findViewById(R.id.etv_description)).getText().toString());
        }
        assertEquals("[Towers, souks and mosques., Burj Khalifa - 1 Sheikh Mohammed bin Rashid Blvd, Gold Souk - Deira, "
                + "Jumeirah Mosque - Jumeirah Beach Rd]", rows.toString());
    }
}
