/*
 * Shows one guide section received through the intent: a header image sized to the screen, the
 * section's icon, name and attraction count, a blurred backdrop and a RecyclerView of its points
 * of interest. loadData reads the extras and fills the header and the attractions list, and
 * setupMapClick then scans that list, so loadData must run before setupListeners. Tapping an
 * attraction forwards it, stamped with the section's icon and name, to POIActivity. The map button
 * opens MapActivity with this section alone, either at once when
 * PermissionHelper.checkCallPhonePermission passes or later through onRequestPermissionsResult
 * with request code 19.
 */
package net.talnovo.android.TravList.POI.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Helper.PermissionHelper;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.Models.destination.Section;
import net.talnovo.android.TravList.Models.destination.SectionList;
import net.talnovo.android.TravList.POI.adapters.PoiListAdapter;
import net.talnovo.android.TravList.POI.callbacks.DestinationCallback;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class PoiSectionActivity extends FormActivity implements DestinationCallback {
	private ImageView sectionImage, sectionIcon;
	private TextView numberView;
	private ImageView blurredImage;
	private LinearLayout container;
	private TextView titleView;
	private TextView connectorView;
	private RelativeLayout mapLayout;
	/**
	 * Set only by readIntentExtras; the header, list, title, map and attraction forwarding all
	 * dereference it, so the "sections" extra must be present.
	 */
	private Section section;
	private ArrayList<PointOfInterest> attractions;
	private String blurredUrl;
    RelativeLayout saveOfflineLayout;
	private RecyclerView poiList;
	private PoiListAdapter adapter;
    /**
     * Computed once in setupMapClick; the click listener reads this cached value instead of
     * rescanning attractions.
     */
    boolean hasLocation;
    // used for reading the intent extra
	public static String ISO_EXTRA = "mISO";
	/**
	 * Replaced in readIntentExtras by the extra's value, which is null when the extra is absent,
	 * and then forwarded to POIActivity and MapActivity.
	 */
	private String iso = "iso";
	private CircularProgressView blurProgress;
	@Override
	public void initViews() {
		sectionImage = findViewById(R.id.img_section);
		sectionIcon = findViewById(R.id.img_section_icon);
		numberView = findViewById(R.id.txt_section_number);
		blurredImage = findViewById(R.id.img_blured);
		container = findViewById(R.id.ll_container);
		mapLayout = findViewById(R.id.rl_map);
		saveOfflineLayout = findViewById(R.id.rl_save_offline);
		blurProgress = findViewById(R.id.cp_progress_blur);
		titleView = findViewById(R.id.txt_section_title);
		connectorView=findViewById(R.id.txt_connector);
		poiList = findViewById(R.id.rv_pois);
	}

	@Override
	public void loadData() {
		readIntentExtras();
		// The requested size is the screen width by 210 dp converted to pixels, for example 420 px
		// at density 2.0. AppUtils.stripQuery combines these with the section image address, and
		// blurProgress is passed as the progress view.
		ImageLoader.loadImageWithPlaceholder(this, sectionImage,
				AppUtils.stripQuery(AppUtils.getScreenWidth(App.getAppContext()), (int) (210 * AppUtils.getDensity(App.getAppContext())), section.getImage()), blurProgress, R.drawable.poi_placeholder);

		// section.getIndex() holds a drawable resource id, assigned in
		// PointsOfInterestActivity.moveSection, not a position.
		sectionIcon.setImageDrawable(getResources().getDrawable(section.getIndex()));
		// The formatted count is padded with one space on each side.
		numberView.setText(" "+AppUtils.formatNumber(section.getPointsOfInterest().getItems().size()) + " ");
		ImageLoader.loadImage(this, blurredImage, blurredUrl, null);
		// This same list later drives hasCoordinates and is also the one handed to the adapter in
		// setupList.
		attractions = section.getPointsOfInterest().getItems();
		titleView.setText(section.getName());
		hideConnector();
		setupList();
	}

	@Override
	public void setupListeners() {
		setupMapClick();
	}

	private void setupMapClick() {
        // Evaluated here rather than in onClick, so a section without usable coordinates is
        // detected, and its layout greyed, as soon as listeners are set up.
        hasLocation=hasCoordinates();
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasLocation)
                {
                    // 19 is the request code that onRequestPermissionsResult matches in order to
                    // open the map after a grant.
                    if (PermissionHelper.checkCallPhonePermission(PoiSectionActivity.this, 19)) {
                        openSectionMap();
                    }
                }else
                {
                    Toast.makeText(App.getAppContext(),getString(R.string.not_available),Toast.LENGTH_SHORT).show();
                }

            }
        });

	}
    private boolean hasCoordinates()
    {
        // An attraction counts as located only when both latitude and longitude are nonzero, so a
        // point lying exactly on the equator or the prime meridian is treated as missing. The
        // first located attraction ends the scan.
        for (int i = 0 ; i<attractions.size() ; i++){
            if(attractions.get(i).getLocation().getCoordinates().getLatitude()!=0 && attractions.get(i).getLocation().getCoordinates().getLongitude()!=0)
            {
                return true;
            }
        }
        // Reached only when no attraction is located: the save-offline layout gets a grey circle
        // background and 0.7 alpha.
        saveOfflineLayout.setBackgroundResource(R.drawable.circle_image_grey);
        saveOfflineLayout.setAlpha(0.7f);
        return false;
    }
	private void hideConnector() {
		//in case rtl language hide the connector
		if(AppUtils.isRtl(this)) {
			connectorView.setVisibility(View.GONE);
		}
	}

	private void readIntentExtras() {
		if (getIntent() != null) {
			// These keys match the ones written by PointsOfInterestActivity.onOptionSelected.
			section = (Section) getIntent().getSerializableExtra("sections");
			blurredUrl = getIntent().getStringExtra("sectionsBlurredUrl");
			iso=getIntent().getStringExtra(ISO_EXTRA);
		}
	}

	private void setupList() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		poiList.setLayoutManager(linearLayoutManager);
		// Besides the items, the adapter receives the section description; onDescriptionToggled
		// rebinds position 0 when the description is toggled.
		adapter = new PoiListAdapter(this, section.getPointsOfInterest().getItems(), section.getDescription());
		poiList.setAdapter(adapter);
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
		return R.layout.fragment_poi_section;
	}

	@Override
	public String getTitleText() {
		return section.getName();
	}

	@Override
	public void onDescriptionToggled() {
		adapter.notifyItemChanged(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array, which Android delivers when the request is interrupted, is
		// ignored, and so is a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			switch (requestCode) {
				case 19:
					openSectionMap();
					break;

			}

		}
	}


	@Override
	public void onSummarySelected(PointOfInterest poi) {
		Intent intent = new Intent(this, POIActivity.class);
		// The section's icon id and name are copied onto the attraction, so the detail screen gets
		// them without receiving the section itself.
		poi.setSectionIcon(section.getIndex());
        poi.setSectionName(section.getName());
		intent.putExtra("sections", poi);
		intent.putExtra("sectionsBlurredUrl", blurredUrl);
		// Forwarded under the plain "iso" key, not under ISO_EXTRA.
		intent.putExtra("iso",iso);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.trackScreen(((App) getApplication()).getTracker(), "Attraction section");
	}
    public void openSectionMap() {
        // The single section is wrapped in a SectionList so that MapActivity gets the same
        // "sections" extra type that PointsOfInterestActivity.onAllSelected sends for every
        // section.
        SectionList sectionList = new SectionList();
        ArrayList<Section> sectionArrayList = new ArrayList<>();
        sectionArrayList.add(section);
        sectionList.setSections(sectionArrayList);
        Intent i = new Intent(this, MapActivity.class);
        i.putExtra("iso", iso);
        i.putExtra("blurredImage", blurredUrl);
        i.putExtra("sections", sectionList);
        startActivity(i);

    }
}
