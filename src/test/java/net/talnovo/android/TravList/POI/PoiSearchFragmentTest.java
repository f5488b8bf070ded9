/*
 * Tests the "Find attractions" map screen of a Riyadh trip: the search fragment's list, its
 * distance slider, the name search and the section filter. setUp grants the location permissions
 * and gives the network provider a last known fix, the point from which the listed distances are
 * expected. The shown helper renders each adapter row and appends the distance only when that view
 * is visible. Filter and search changes reach the list afterwards, so each step waits on the
 * adapter count before comparing rows.
 */
package net.talnovo.android.TravList.POI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.POI.Activities.MapActivity;
import net.talnovo.android.TravList.POI.Activities.POIActivity;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class PoiSearchFragmentTest {

    @Before
    public void setUp() throws Exception {
        Guides.setUp();
        // the user stands in Al Murabba, Riyadh
        shadowOf(App.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(locations);
        // Only the network provider is enabled here and given the fix below, stamped with the
        // current time.
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(24.6600);
        here.setLongitude(46.7100);
        here.setTime(System.currentTimeMillis());
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The rows the list shows: title and distance. */
    private static List<String> shown(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so it reflects position i
            // even if the ListView never laid it out.
            View row = adapter.getView(i, null, list);
            TextView distance = (TextView) row.findViewById(R.id.txt_count);
            // A hidden distance view adds nothing, so such a row reads as its bare title.
            rows.add(Guides.text(row, R.id.txt_options_name) + (distance.getVisibility() == View.VISIBLE ? " " + distance.getText() : ""));
        }
        return rows;
    }

    @Test
    public void findAttractionsShowsThePointsOnTheMapNearestFirstWithDistanceFilterAndSearch() throws Exception {
        Activity attractions = Guides.attractions(Guides.trip("Riyadh"));
        RecyclerView sections = (RecyclerView) attractions.findViewById(R.id.rv_sections);
        // The map screen opens from the "Find attractions" row of the section list, not from a
        // guide section.
        Activity map = Guides.tap(attractions, Guides.row(sections, R.id.tv_options_name, "Find attractions").findViewById(R.id.container));

        assertEquals(MapActivity.class, map.getClass());
        // The fragment is looked up by its tag "poiSearchFragment"; its root view holds the map,
        // the list and the controls used below.
        View fragment = ((MapActivity) map).getSupportFragmentManager().findFragmentByTag("poiSearchFragment").getView();
        assertNotNull(fragment.findViewById(R.id.mapview));
        ListView list = (ListView) fragment.findViewById(android.R.id.list);
        // the hotels are left out; the rest nearest first, with their distance from the user
        assertEquals("[National Museum 1.4 km, Al Masmak Fortress 3.2 km, Kingdom Centre Sky Bridge 6.7 km, Najd Village 6.9 km, At-Turaif, Diriyah 15.9 km]",
                shown(list).toString());

        // within 5 km
        ((SeekBar) fragment.findViewById(R.id.seek_bar)).setProgress(8);
        // Progress 8 narrows the list, as the "5 km" label then shows, leaving the two points
        // within that distance. Waiting on the count lets the update land before the rows are
        // read.
        TestData.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("5 km", ((TextView) fragment.findViewById(R.id.txt_minus)).getText().toString());
        assertEquals("[National Museum 1.4 km, Al Masmak Fortress 3.2 km]", shown(list).toString());

        // searching by name, as typed
        fragment.findViewById(R.id.img_search).performClick();
        ((EditText) fragment.findViewById(R.id.search_view)).setText("Masmak");
        // The search box filters by the text set, leaving one match that still shows its distance.
        TestData.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("[Al Masmak Fortress 3.2 km]", shown(list).toString());

        // Tapping the rendered row opens the point's page. Its intent carries the PointOfInterest
        // under "sections" and the city iso under "iso", which here is "Riyadh".
        Activity poi = Guides.tap(map, list.getAdapter().getView(0, null, list));
        assertEquals(POIActivity.class, poi.getClass());
        assertEquals("Al Masmak Fortress", ((PointOfInterest) poi.getIntent().getSerializableExtra("sections")).getTitle());
        assertEquals("Riyadh", poi.getIntent().getStringExtra("iso"));
    }

    /** The filter's row for the section. */
    private static View section(View fragment, String name) {
        // The section filter's rows are direct children of search_sections and are matched on
        // their name text.
        ViewGroup filter = (ViewGroup) fragment.findViewById(R.id.search_sections);
        for (int i = 0; i < filter.getChildCount(); i++) {
            if (name.equals(Guides.text(filter.getChildAt(i), R.id.tv_options_name))) return filter.getChildAt(i);
        }
        throw new AssertionError("no section " + name);
    }

    @Test
    public void theSectionFilterListsTheChosenSectionsOnly() throws Exception {
        Activity attractions = Guides.attractions(Guides.trip("Riyadh"));
        RecyclerView sections = (RecyclerView) attractions.findViewById(R.id.rv_sections);
        Activity map = Guides.tap(attractions, Guides.row(sections, R.id.tv_options_name, "Find attractions").findViewById(R.id.container));
        View fragment = ((MapActivity) map).getSupportFragmentManager().findFragmentByTag("poiSearchFragment").getView();
        ListView list = (ListView) fragment.findViewById(android.R.id.list);
        // The filter button shows the section rows and the "all" checkbox used below.
        fragment.findViewById(R.id.img_filter).performClick();
        CheckBox all = (CheckBox) fragment.findViewById(R.id.checkbox);

        // one section off, all on again, another off: that one's points are gone
        section(fragment, "The City").performClick();
        // Checking "all" again after turning "The City" off brings every section back, so only the
        // later "Do & See" removal affects the list.
        all.performClick();
        section(fragment, "Do & See").performClick();
        TestData.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("[Al Masmak Fortress 3.2 km, Najd Village 6.9 km]", shown(list).toString());
        // Turning off a single section leaves the "all" box unchecked.
        assertFalse(all.isChecked());

        // all on, all off, then one section chosen: its points come back
        all.performClick();
        // Two clicks on "all": the first turns every section on, the second turns every section
        // off, which empties the list.
        all.performClick();
        TestData.await(() -> list.getAdapter().getCount() == 0);
        section(fragment, "Eating").performClick();
        // Choosing "Eating" alone brings back only its point.
        TestData.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("[Najd Village 6.9 km]", shown(list).toString());
    }
}
