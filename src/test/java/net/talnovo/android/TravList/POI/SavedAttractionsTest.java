/*
 * Tests offline saving of a Paris guide and the saved-points list of a Bucharest trip. The first
 * test downloads the guide's files through PoiSaveOfflineActivity, then checks that a later visit
 * offers removal and that confirming it resets the button. The second saves three points from
 * their pages and builds a new main screen to read the card's count. It then opens
 * SavedAttractionsActivity from the intent the card's button started, keeping its controller so a
 * pause and resume can refresh the list.
 */
package net.talnovo.android.TravList.POI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.POI.Activities.POIActivity;
import net.talnovo.android.TravList.POI.Activities.PoiSaveOfflineActivity;
import net.talnovo.android.TravList.POI.Activities.SavedAttractionsActivity;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.UI.AccountsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedAttractionsTest {

    @Before
    public void setUp() throws Exception {
        Guides.setUp();
    }

    /**
     * Reads the offline button's label, which shows either the save text or the remove text.
     */
    private static String offlineButton(Activity attractions) {
        return ((TextView) attractions.findViewById(R.id.txt_offline)).getText().toString();
    }

    @Test
    public void theGuideIsSavedOfflineWithItsImagesAndRemoved() throws Exception {
        Activity attractions = Guides.attractions(Guides.trip("Paris"));
        assertEquals(attractions.getString(R.string.save_offline_data), offlineButton(attractions));
        Activity save = Guides.tap(attractions, attractions.findViewById(R.id.rl_save_offline_container));
        assertEquals(PoiSaveOfflineActivity.class, save.getClass());
        assertEquals("Paris", ((TextView) save.findViewById(R.id.txt_destination_name)).getText().toString());

        // The first click on download starts it, and the file total is shown right away.
        save.findViewById(R.id.rl_download).performClick();
        // 3 slides, 4 section images and 6 entries' images
        assertEquals("13 files", ((TextView) save.findViewById(R.id.txt_total_number)).getText().toString());
        TextView state = (TextView) save.findViewById(R.id.txt_downloading);
        // Waits for the state text to reach "done". The downloaded count below then equals the
        // total of 13.
        TestData.await(() -> save.getString(R.string.done).equals(state.getText().toString()));
        assertEquals("13", ((TextView) save.findViewById(R.id.txt_download)).getText().toString());
        // A second click on the same button after completion finishes the screen.
        save.findViewById(R.id.rl_download).performClick();
        assertTrue(save.isFinishing());

        // back on the guide, and on any later visit, the button removes the offline data
        Activity later = Guides.attractions(Guides.trip("Paris"));
        // A new visit to the guide finds the offline data and offers to remove it.
        assertEquals(attractions.getString(R.string.remove_offline_data), offlineButton(later));
        later.findViewById(R.id.rl_save_offline_container).performClick();
        // Idling runs the click's work so its dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AccountsDialog dialog = (AccountsDialog) ShadowDialog.getLatestDialog();
        assertEquals(later.getString(R.string.delete_offline_data), ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        dialog.getYesButton().performClick();
        // Confirming the deletion switches this same screen's button back to the save text.
        assertEquals(attractions.getString(R.string.save_offline_data), offlineButton(later));
    }

    /** The saved list's rows: section headers in capitals, then the titles. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Header rows have txt_options_name. Uppercasing them sets headers apart from titles,
            // so "Do & See" appears as "DO & SEE".
            rows.add(row.findViewById(R.id.txt_options_name) != null ? Guides.text(row, R.id.txt_options_name).toUpperCase()
                    : Guides.text(row, R.id.txt_title));
        }
        return rows;
    }

    @Test
    public void savedPointsAreKeptListedBySectionAndRemoved() throws Exception {
        Trip trip = Guides.trip("Bucharest");
        Activity attractions = Guides.attractions(trip);
        // Each pair names the section to open and the point to save from it: two from "Do & See"
        // and one from "Eating", each saved by one click.
        for (String[] point : new String[][] {{"Eating", "Caru' cu Bere"}, {"Do & See", "Romanian Athenaeum"}, {"Do & See", "Village Museum"}}) {
            Guides.poi(Guides.section(attractions, point[0]), point[1]).findViewById(R.id.rl_add_to_favorites).performClick();
        }

        // a new start of the app: the trip's card counts them and opens the list
        BaseActivity home = Guides.home();
        View savedButton = Guides.onCard(home, trip, R.id.ll_poi_saved);
        assertEquals(View.VISIBLE, savedButton.getVisibility());
        // The card shows the number of saved points as "x 3".
        assertEquals("x 3", ((TextView) Guides.onCard(home, trip, R.id.txt_poi_saved_number)).getText().toString());
        savedButton.performClick();
        // The card's button only starts an intent, so the test builds the list activity from that
        // intent itself.
        Intent opened = shadowOf(home).getNextStartedActivity();
        ActivityController<SavedAttractionsActivity> controller = Robolectric.buildActivity(SavedAttractionsActivity.class, opened).setup();
        SavedAttractionsActivity saved = controller.get();
        ListView list = (ListView) saved.findViewById(android.R.id.list);
        // Points are grouped under their sections, with "Do & See" first even though the "Eating"
        // point was saved first.
        assertEquals("[DO & SEE, Romanian Athenaeum, Village Museum, EATING, Caru' cu Bere]", rows(list).toString());

        // removing one from its page
        Activity poi = Guides.tap(saved, list.getAdapter().getView(2, null, list));
        // Position 2 is "Village Museum", after the "DO & SEE" header and "Romanian Athenaeum".
        assertEquals(POIActivity.class, poi.getClass());
        poi.findViewById(R.id.rl_add_to_favorites).performClick();
        // Pausing and resuming the list screen brings the removal into the list, as the check
        // below shows.
        controller.pause().resume();
        assertEquals("[DO & SEE, Romanian Athenaeum, EATING, Caru' cu Bere]", rows(list).toString());
    }
}
