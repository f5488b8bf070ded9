/*
 * Checks a point of interest's page opened from a London trip's "Do & See" section: its action bar
 * title, its meta rows, the loaded image and the save toggle. Saving and removing are checked on
 * screen (button label and toast) and in storage through AppUtils, keyed by the trip city's iso.
 * The second visit opens the page again from the same section screen, showing that the saved state
 * carries over to a new POIActivity.
 */
package net.talnovo.android.TravList.POI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.POI.Activities.POIActivity;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class POIActivityTest {

    @Before
    public void setUp() throws Exception {
        Guides.setUp();
    }

    /**
     * Folds the saved titles and the stored count into one string. For example, one saved point
     * gives "[British Museum] 1" and none gives "[] 0", so the list and the count are checked
     * together.
     */
    private static String saved(String iso) {
        List<String> titles = new ArrayList<>();
        for (PointOfInterest poi : AppUtils.loadSavedPois(iso)) titles.add(poi.getTitle());
        return titles + " " + AppUtils.loadSavedPoiNumber(iso);
    }

    @Test
    public void aPointShowsItsDetailsAndImageAndIsSavedAndUnsaved() throws Exception {
        Activity section = Guides.section(Guides.attractions(Guides.trip("London")), "Do & See");
        Activity poi = Guides.poi(section, "British Museum");

        assertEquals(POIActivity.class, poi.getClass());
        assertEquals("British Museum", ((POIActivity) poi).getSupportActionBar().getTitle());
        List<String> rows = new ArrayList<>();
        for (View row : Guides.rows((RecyclerView) poi.findViewById(R.id.rv_meta))) {
            if (row.findViewById(R.id.tv_title) != null) rows.add(Guides.text(row, R.id.tv_title) + ": " + Guides.text(row, R.id.tv_description));
            else rows.add(((TextView) row.findViewById(R.id.etv_description)).getText().toString());
        }
        assertEquals("[Two million years of human history, free to visit., address: Great Russell St, WC1B 3DG, phone: +44 20 7323 8299, "
                + "www: www.britishmuseum.org]", rows.toString());
        // the entry's image, once loaded, replaces the placeholder
        ImageView image = (ImageView) poi.findViewById(R.id.img_section);
        // Waits until the image view has a drawable that was not created from the placeholder
        // resource, which the test takes as the entry's own image having arrived.
        TestData.await(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.poi_placeholder);

        TextView save = (TextView) poi.findViewById(R.id.txt_save);
        assertEquals(poi.getString(R.string.save_to_my_trip), save.getText().toString());
        // One click toggles the state: from "save" it stores the point, shows the saved toast and
        // turns the label into the remove text.
        poi.findViewById(R.id.rl_add_to_favorites).performClick();
        assertEquals(poi.getString(R.string.toast_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(poi.getString(R.string.remove_from_trip), save.getText().toString());
        assertEquals("[British Museum] 1", saved("London"));

        // saved under the trip's city: another visit shows it saved, and removes it
        Activity again = Guides.poi(section, "British Museum");
        // A new POIActivity reads the stored state, so its label already offers removal before any
        // click.
        assertEquals(poi.getString(R.string.remove_from_trip), ((TextView) again.findViewById(R.id.txt_save)).getText().toString());
        again.findViewById(R.id.rl_add_to_favorites).performClick();
        assertEquals(poi.getString(R.string.toast_remove), ShadowToast.getTextOfLatestToast());
        // After the removal, both the list of titles and the stored count are back to empty.
        assertEquals("[] 0", saved("London"));
    }
}
