/*
 * Lists the user's saved attractions through SavedPoiAdapter, which is built from the blurred
 * backdrop address and the iso passed in the intent, over a blurred background image. The list is
 * loaded in loadData and reloaded on every onResume, and the screen finishes itself whenever a
 * resume finds the list empty.
 */
package net.talnovo.android.TravList.POI.Activities;

import android.widget.ImageView;
import android.widget.ListView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.POI.adapters.SavedPoiAdapter;
import net.talnovo.android.TravList.Util.App;

public class SavedAttractionsActivity extends FormActivity {
    private SavedPoiAdapter adapter;

    ListView listView;
    ImageView blurredImage;
    String blurredUrl;
    String iso;
    @Override
    public void initViews() {
        blurredImage = findViewById(R.id.img_blured);
        listView = findViewById(android.R.id.list);
    }

    @Override
    public void loadData() {
        if (getIntent() != null) {
            // The key is spelled "bluredUrl", so a caller must use that exact spelling or the
            // backdrop address stays null.
            blurredUrl = getIntent().getStringExtra("bluredUrl");
            iso = getIntent().getStringExtra("iso");
        }
        // The adapter is created even when the intent is missing, with null address and iso.
        adapter = new SavedPoiAdapter(this, blurredUrl, iso);
        ImageLoader.loadImage(this, blurredImage, blurredUrl, null);
        listView.setAdapter(adapter);
        reloadList();
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadList();
        App.trackScreen(((App) getApplication()).getTracker(), "Attractions favorites");
        // Checked after reloadList, so a resume with nothing saved closes the screen instead of
        // showing an empty list.
        if (adapter.getCount() == 0) {
            finish();

        }
    }

    @Override
    public boolean useSlideAnimation() {
        return true;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_saved_points_of_interest_list;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.favourite_attractions);
    }

    /**
     * Refreshes the adapter's contents; the empty check in onResume depends on this running first.
     */
    public void reloadList() {
        adapter.reload();
    }
}
