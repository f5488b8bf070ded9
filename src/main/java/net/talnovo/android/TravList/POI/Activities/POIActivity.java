/*
 * Shows the detail screen for one point of interest and lets the user save it to a per-destination
 * trip list. loadData reads the POI, blurred image URL and ISO code from the intent, then loads
 * the saved POIs for that ISO and the images. It also fills a RecyclerView of meta entries and
 * sets the favorite and dimmed-button states. setupListeners wires the map, navigation and
 * favorite buttons, whose handlers all read the same poi, so loadData must have run first. The
 * favorite toggle edits savedPois in memory, writes it to two files under the app data directory
 * and broadcasts "trip_updated".
 */
package net.talnovo.android.TravList.POI.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Helper.PermissionHelper;
import net.talnovo.android.TravList.Models.GeoPoint;
import net.talnovo.android.TravList.Models.destination.MetaEntry;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.POI.adapters.PoiDetailsAdapter;
import net.talnovo.android.TravList.POI.callbacks.WeatherCallback;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;

public class POIActivity extends FormActivity implements WeatherCallback {

    /**
     * Holds the number from the last onPhoneSelected call so callPhone can still use it after an
     * asynchronous permission grant.
     */
    private String phoneNumber;
    private String iso;
    private PoiDetailsAdapter poiAdapter;

    @Override
    public void onPhoneSelected(String phone) {
        phoneNumber = phone;
        // Request code 1 must match the one checked in onRequestPermissionsResult; if permission
        // is already held the call goes ahead now, otherwise it waits for the grant result.
        if (PermissionHelper.checkCallPhonePermission(this, 1)) {
            callPhone();
        }
    }

    @Override
    public void onWebsiteSelected(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url)));
    }

    RelativeLayout saveOfflineButton;
    RelativeLayout factsButton;
    private PointOfInterest poi;
    private ImageView sectionImage;
    private ImageView blurredImage;
    private String blurredImageUrl;
    private RecyclerView metaRecycler;
    private ArrayList<MetaEntry> metaItems;
    private LinearLayout containerLayout;
    private RelativeLayout favoriteButton;
    private RelativeLayout navigationButton;
    private RelativeLayout mapButton;
    private ImageView heartIcon;
    private CircularProgressView progressView;
    private TextView saveLabel;
    private ArrayList<PointOfInterest> savedPois;


    private void setupMapClick() {
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either coordinate being exactly 0 counts as no location, so a point at latitude
                // 0 with a real longitude is also refused with a toast.
                if (poi.getLocation().getCoordinates().getLongitude() == 0 || poi.getLocation().getCoordinates().getLatitude() == 0) {
                    Toast.makeText(App.getAppContext(), getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                    return;
                }

                App app = (App) App.getAppContext();

                App.trackEvent(app.getTracker(), ActionCategory.UI_ACTION.toString(), "Open Google Maps", poi.getTitle());
                // Coordinates become strings by concatenation with "", for example 25.2 becomes
                // "25.2".
                AppUtils.openMap(POIActivity.this,
                        new GeoPoint(poi.getLocation().getLatitude() + "", poi.getLocation().getLongitude() + ""), null);
            }
        });
    }

    private void setupNavigationClick() {
        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poi.getLocation().getCoordinates().getLongitude() == 0 || poi.getLocation().getCoordinates().getLatitude() == 0) {
                    Toast.makeText(App.getAppContext(), getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                    return;
                }

                App app = (App) App.getAppContext();

                // Same gate and same openMap call as the map button; only the analytics label
                // differs.
                App.trackEvent(app.getTracker(), ActionCategory.UI_ACTION.toString(), "Open navigation Google Maps", poi.getTitle());
                AppUtils.openMap(POIActivity.this,
                        new GeoPoint(poi.getLocation().getLatitude() + "", poi.getLocation().getLongitude() + ""), null);
            }
        });
    }

    private void setupFavoriteClick() {
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The index decides the direction of the toggle: a match removes that entry, and
                // -1 appends the current poi.
                int favoriteIndex = findFavoriteIndex();

                App app;

                if (favoriteIndex != -1) {
                    app = (App) App.getAppContext();
                    // The title is read before removal, because after remove the index points at
                    // another entry or past the end; the value 0 marks a removal and 1 an
                    // addition.
                    App.trackEventWithValue(app.getTracker(), ActionCategory.UI_ACTION.toString(), "Add/Remove favorite", savedPois.get(favoriteIndex).getTitle(), 0L);
                    savedPois.remove(favoriteIndex);
                    // Written after each change so the files match the list; for example, with two
                    // saved and one removed, the count file holds "1".
                    writeSavedPois();
                    Toast.makeText(POIActivity.this, R.string.toast_remove, Toast.LENGTH_SHORT).show();

                } else {
                    savedPois.add(poi);
                    app = (App) App.getAppContext();
                    App.trackEventWithValue(app.getTracker(), ActionCategory.UI_ACTION.toString(), "Add/Remove favorite", poi.getTitle(), 1L);
                    writeSavedPois();
                    Toast.makeText(POIActivity.this, R.string.toast_saved, Toast.LENGTH_SHORT).show();
                }
                // Recomputes the state from savedPois rather than from the branch taken, so the
                // heart and label always follow the list.
                updateFavoriteState();
            }
        });
    }

    /**
     * Pink heart with remove text when the poi is in savedPois, blue with save text otherwise;
     * "trip_updated" is broadcast on every call, including the first one from loadData.
     */
    private void updateFavoriteState() {
        if (findFavoriteIndex() != -1) {
            heartIcon.setBackgroundResource(R.drawable.circle_image_pink);
            saveLabel.setText(R.string.remove_from_trip);
        } else {
            heartIcon.setBackgroundResource(R.drawable.circle_image_blue);
            saveLabel.setText(R.string.save_to_my_trip);
        }

        Intent intent = new Intent();
        intent.setAction("trip_updated");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * Linear scan comparing ids with ==; returns the first matching index, or -1 for an empty list
     * or no match.
     */
    private int findFavoriteIndex() {
        for (int i = 0; i < savedPois.size(); i++) {
            if (savedPois.get(i).getId() == poi.getId()) {
                return i;
            }
        }
        return -1;
    }

    /*
     * Dim buttons when location is missing.
     * */

    private void dimUnavailableButtons() {
        //Facts button
        if (poi.getLocation().getCoordinates().getLongitude() == 0 &&
                poi.getLocation().getCoordinates().getLatitude() == 0) {
            // Dimming needs both coordinates to be exactly 0, while the map and navigation
            // handlers refuse when either one is.
            factsButton.setBackgroundResource(R.drawable.circle_image_grey);
            factsButton.setAlpha(0.7f);
        }
        //save for offline button
        if (poi.getLocation().getCoordinates().getLongitude() == 0 &&
                poi.getLocation().getCoordinates().getLatitude() == 0) {

            saveOfflineButton.setBackgroundResource(R.drawable.circle_image_grey);
            saveOfflineButton.setAlpha(0.7f);
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // The POI arrives under the key "sections"; the launching screen must put it under
            // that same key.
            poi = (PointOfInterest) getIntent().getSerializableExtra("sections");
            blurredImageUrl = getIntent().getStringExtra("sectionsBlurredUrl");
            iso = getIntent().getStringExtra("iso");
        }
    }

    private void setupMetaList() {
        // metaItems must already be assigned, which loadData does just before calling this.
        poiAdapter = new PoiDetailsAdapter(this, metaItems, poi.getDescription());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        metaRecycler.setLayoutManager(mLayoutManager);
        metaRecycler.setAdapter(poiAdapter);
    }

    private void callPhone() {
        AppUtils.sendEmail(this, phoneNumber);
        App app = (App) App.getAppContext();
        App.trackEvent(app.getTracker(), ActionCategory.UI_ACTION.toString(), "Call from POI", poi.getTitle());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty grantResults, as when the request is cancelled, does nothing; only the first
        // result is checked.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                callPhone();
            }
        }
    }

    @Override
    public void initViews() {
        sectionImage = findViewById(R.id.img_section);
        blurredImage = findViewById(R.id.img_blured);
        containerLayout = findViewById(R.id.ll_container);
        favoriteButton = findViewById(R.id.rl_add_to_favorites);
        navigationButton = findViewById(R.id.rl_navigation);
        mapButton = findViewById(R.id.rl_map);
        progressView = findViewById(R.id.cp_progress_blur);
        heartIcon = findViewById(R.id.iv_heart);
        saveLabel = findViewById(R.id.txt_save);
        saveOfflineButton = findViewById(R.id.rl_save_offline);
        factsButton = findViewById(R.id.rl_facts);
        metaRecycler = findViewById(R.id.rv_meta);
    }

    @Override
    public void loadData() {
        readIntentExtras();
        // Must follow readIntentExtras, because saved POIs are looked up by the ISO code from the
        // intent.
        savedPois = AppUtils.loadSavedPois(iso);

        // Only the first image is loaded, sized to the screen width and 210 times getDensity in
        // height (420 px at 2.0); with no images the placeholder is shown and the spinner is
        // hidden here, since that load is not given the progress view.
        if (poi.getImages().getItems().size() != 0) {
            ImageLoader.loadImage(this, sectionImage, AppUtils.identityString(AppUtils
                            .getScreenWidth(App.getAppContext()), (int) (AppUtils.getDensity(App.
                            getAppContext()) * 210), poi.getImages().getItems().get(0).getContent()),
                    progressView, R.drawable.poi_placeholder);
        } else {
            ImageLoader.loadImage(this, sectionImage, R.drawable.poi_placeholder);
            progressView.setVisibility(View.GONE);
        }

        ImageLoader.loadImage(this, blurredImage, blurredImageUrl, null);

        // Assigned before setupMetaList, which builds the adapter from this list.
        metaItems = poi.getMeta();
        updateFavoriteState();
        dimUnavailableButtons();

        setupMetaList();
    }

    @Override
    public void setupListeners() {
        setupMapClick();
        setupNavigationClick();
        setupFavoriteClick();
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App app = (App) getApplication();
        App.trackScreen(app.getTracker(), "Attraction point of interest");
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_poi;
    }

    @Override
    public String getTitleText() {
        // Falls back to an empty string when poi has not been read yet.
        if (poi != null) {
            return poi.getTitle();
        } else {
            return "";
        }

    }

    /**
     * Writes two files named with the ISO prefix: "<iso>savedPOINumber" holds the count as text
     * and "<iso>savedPOI" holds savedPois as Gson JSON. Each write has its own try, so a failure
     * on the first file still lets the second be written; errors are only printed.
     */
    public void writeSavedPois() {
        //Number of saved POIs for current destination
        try {
            FileWriter writer = new FileWriter(App.getAppContext().getApplicationInfo().dataDir +
                    "/" + iso + "savedPOINumber");
            writer.write(String.valueOf(savedPois.size()));
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The whole list is serialised at once; an empty list gives "[]".
        String savedPOIString = new com.google.gson.Gson().toJson(savedPois);
        try {
            FileWriter writer = new FileWriter(App.getAppContext().getApplicationInfo().dataDir +
                    "/" + iso + "savedPOI");
            writer.write(savedPOIString);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDescriptionToggled(){
        // Refreshes only adapter position 0 and leaves the other rows untouched.
        poiAdapter.notifyItemChanged(0);
    }

}
