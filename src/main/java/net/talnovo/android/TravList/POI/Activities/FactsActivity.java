/*
 * Shows a facts screen for one city. It reads a CityInfo object and three strings from the
 * launching intent, loads a blurred background image and sets the name and description texts. It
 * also appends one SectionInfoView row per fact to a container. initViews must bind the views
 * before loadData runs, because loadData writes into them right after reading the extras.
 */
package net.talnovo.android.TravList.POI.Activities;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.CityInfo;
import net.talnovo.android.TravList.UI.SectionInfoView;
import net.talnovo.android.TravList.Util.App;

public class FactsActivity extends FormActivity {

    private CityInfo facts;
    private String blurredUrl;
    private String cityName;
    private String description;

    private ImageView blurredImage;
    private TextView cityNameView;
    private LinearLayout infoContainer;
    private TextView descriptionView;

    /**
     * Each call appends a new row at the end of infoContainer, so rows appear in call order;
     * calling twice with the same section adds a duplicate row.
     */
    private void addInfoRow(String sectionName, String infoUrl) {
        SectionInfoView sectionInfoView = new SectionInfoView(this);
        sectionInfoView.setSection(sectionName, infoUrl);
        infoContainer.addView(sectionInfoView);
    }

    /**
     * A field stays null when the intent lacks that extra; these key names must match the ones the
     * launching screen puts.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            facts = (CityInfo) getIntent().getSerializableExtra("facts");
            blurredUrl = getIntent().getStringExtra("blurred");
            cityName = getIntent().getStringExtra("mCityName");
            description = getIntent().getStringExtra("mDescription");
        }
    }

    @Override
    public void initViews() {
        blurredImage = findViewById(R.id.img_blured);
        cityNameView = findViewById(R.id.txt_city_name);
        infoContainer = findViewById(R.id.ll_info);
        descriptionView = findViewById(R.id.txt_description);
    }

    @Override
    public void loadData() {
        readIntentExtras();
        ImageLoader.loadImage(this, blurredImage, blurredUrl, null);
        cityNameView.setText(cityName);
        // Five rows in fixed order, labelled with literal English strings rather than string
        // resources; facts must be non-null by this point.
        addInfoRow("Population", facts.getPopulation());
        addInfoRow("Currency", facts.getCurrency());
        addInfoRow("Emergency", facts.getEmergencyNumbers());
        addInfoRow("Opening", facts.getOpeningHours());
        addInfoRow("Tourist", facts.getTouristInformation());
        descriptionView.setText(description);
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
        App app = (App) getApplication();
        // The analytics screen name is sent on every resume, so returning to this screen is logged
        // again.
        App.trackScreen(app.getTracker(), "Attractions facts");
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_poifacts;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.facts);
    }


}
