/*
 * Hosts a PoiSearchFragment. The section list, blurred image URL and ISO code received by intent
 * are handed unchanged to the fragment, which is added to the container view while the action bar
 * is hidden.
 */
package net.talnovo.android.TravList.POI.Activities;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.destination.SectionList;
import net.talnovo.android.TravList.POI.PoiSearchFragment;

public class MapActivity extends FormActivity {

    private SectionList sections;
    private String blurredImage;
    private String iso;

    private void readIntentExtras() {
        if (getIntent() != null) {
            sections = (SectionList) getIntent().getSerializableExtra("sections");
            blurredImage = getIntent().getStringExtra("blurredImage");
            iso = getIntent().getStringExtra("iso");
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {
        readIntentExtras();
        // Extras must be read first, since newInstance receives whatever the fields hold,
        // including null when an extra is missing.
        PoiSearchFragment poiSearchFragment = PoiSearchFragment.newInstance(sections, blurredImage, iso);

        // The tag "poiSearchFragment" lets the fragment be looked up again through the fragment
        // manager.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, poiSearchFragment, "poiSearchFragment").commit();

        getSupportActionBar().hide();
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public boolean showHomeButton() {
        return true;
    }


    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.poi_map_view_layout;
    }

    @Override
    public String getTitleText() {
        // No title text; the action bar is hidden in loadData.
        return null;
    }
}
