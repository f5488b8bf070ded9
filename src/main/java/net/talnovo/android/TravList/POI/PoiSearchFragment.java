/*
 * Shows the points of interest of a destination's sections as a distance-sorted list and as pin
 * markers on a Google map, and filters both by section, search text and a distance slider. The
 * fragment arguments carry the sections, which onCreate strips of accommodation sections, tags
 * with section name and icon, labels with the kilometre distance from the stored user location,
 * and merges into one sorted list. onCreateView binds the views, wires the adapter, slider,
 * section checkboxes and toggles, and starts loading the map asynchronously. Every filter change
 * calls applyFilter, which refills the shared pois list in place from the selected sections and
 * hands keywords and distance to the adapter's filter. Markers are drawn once the map reports it
 * has loaded, and tapping a marker's info window opens the matching point in POIActivity.
 */
package net.talnovo.android.TravList.POI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.DistanceLabels;
import net.talnovo.android.TravList.Helper.LocationHelper;
import net.talnovo.android.TravList.Models.destination.PointOfInterest;
import net.talnovo.android.TravList.Models.destination.Section;
import net.talnovo.android.TravList.Models.destination.SectionList;
import net.talnovo.android.TravList.POI.Activities.POIActivity;
import net.talnovo.android.TravList.POI.adapters.PoiSearchAdapter;
import net.talnovo.android.TravList.UI.IconTextOptionView;
import net.talnovo.android.TravList.Util.AnimationHelper;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;

/**
 * Holds no map until onMapReady runs, so everything that touches map checks it for null or is
 * started from the map callbacks.
 */
public class PoiSearchFragment extends Fragment implements com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

	MapView mapView;
	com.google.android.gms.maps.GoogleMap map;
	
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    static private String SECTIONS_KEY = "sections";
    static private String BLURRED_IMAGE_KEY = "bluredImage";
    static private String ISO_KEY = "mISO";
    String blurredImageUrl;

    View shadowView;
    LinearLayout seekBarContainer;
    LinearLayout distanceButtonContainer;
    RelativeLayout seekBarLayout;

    LocationHelper locationStore;
    /**
     * Latitude and longitude stay 0.0 until loadUserLocation finds a stored position; a longitude
     * of 0.0 is read elsewhere as having no location, which hides the distance controls and labels
     * every point "0".
     */
    Location userLocation = new Location("");
    /**
     * Names of the checked sections; applyFilter matches them against Section.getName() with
     * equals, so they must be the exact names.
     */
    ArrayList<String> selectedSections = new ArrayList<String>();


    boolean searchOpen;

    EditText searchView;
    ListView listView;
    ImageView searchIcon;
    ImageView backButton;
    TextView titleView;
    RelativeLayout searchLayout;
    SeekBar distanceSeekBar;
    RelativeLayout divider;
    RelativeLayout listContainer;
    ScrollView filterScroll;
    TextView distanceText;
    LinearLayout sectionsContainer;
    TextView hintText;
    ImageView backIcon;
    LinearLayout searchEditContainer;
    TextWatcher searchWatcher;
    ImageView filterIcon;
    LinearLayout imageLayout;
    ImageView seekIcon;
    CheckBox selectAllCheckBox;


    PoiSearchAdapter adapter;

    ArrayList<Section> sections;
    /**
     * Built in onCreate and refilled in place by applyFilter; the same instance is passed to the
     * adapter in setupAdapter.
     */
    ArrayList<PointOfInterest> pois;

    /**
     * Never reset, so every marker position passed to updateResults stays in the bounds that
     * onMapLoaded zooms to.
     */
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    String iso;

    /**
     * Scales with density, so the offset is 9 dp; for example 18 px at density 2.
     */
    private float getIconOffsetY(){
        return 9 * AppUtils.getDensity(App.getAppContext());
    }

    /**
     * Squares the section icon to twice the vertical offset, 18 dp, so it fits inside the 48 dp
     * pin drawn in updateResults.
     */
    private Bitmap createPoiIcon(PointOfInterest poi){
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),poi.getSectionIcon()), (int) (2 * getIconOffsetY()), (int)(2 * getIconOffsetY()), false);
    }

    /**
     * Mutates the given items in place and returns the same list, so callers see the tags on the
     * objects they passed in.
     */
    private ArrayList<PointOfInterest> tagPois(ArrayList<PointOfInterest> pois, String sectionName, int sectionIcon){
        for(int i = 0; i < pois.size(); i++){
            pois.get(i).setSectionName(sectionName);
            pois.get(i).setSectionIcon(sectionIcon);
        }
        return pois;
    }

    /**
     * Packs the arguments into a Bundle via setArguments, which Android restores when it recreates
     * the fragment, so onCreate can always read them from there.
     */
    public static PoiSearchFragment newInstance(SectionList sl, String blurredImageUrl, String iso) {
        PoiSearchFragment fragment = new PoiSearchFragment();
        Bundle args = new Bundle();
        args.putSerializable(SECTIONS_KEY, sl);
        args.putString(BLURRED_IMAGE_KEY, blurredImageUrl);
        args.putString(ISO_KEY, iso);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The row's icon is taken from the section index and its count is the number of the section's
     * items; the click listener is keyed by section name.
     */
    private IconTextOptionView createSectionView(Section section, boolean hasCheckBox){
        IconTextOptionView sectionView = new IconTextOptionView(getContext());
        sectionView.setmOptionsIcon(section.getIndex());
        sectionView.setNameAndColor(section.getName(), net.talnovo.android.AlAwali.R.color.white);
        sectionView.setCount(section.getPointsOfInterest().getItems().size());
        if(hasCheckBox)
            sectionView.showCheckBox();
        setSectionClickListener(sectionView, section.getName());
        return sectionView;
    }

    /**
     * Ignores any height within 200 dp of either screen edge; at density 2 on a 1920 px screen
     * only heights between 400 and 1520 px are applied.
     */
    private void setListHeight(float height){
        if(height > 200 * AppUtils.getDensity(App.getAppContext()) && (AppUtils.getScreenHeight(App.getAppContext()) - 200 * AppUtils.getDensity(App.getAppContext())) > height){
            listContainer.getLayoutParams().height = (int) height;
            listContainer.requestLayout();
        }
    }

    /**
     * Stores the section index through setCount and sets each label to the distance in kilometres;
     * for example 1234 m becomes 1.234 and is formatted as "1.2".
     */
    private void computeDistances(ArrayList<PointOfInterest> pois, int icon){
        for(int i = 0; i < pois.size(); i++){
            pois.get(i).setCount(icon);

            if(userLocation.getLongitude() != 0.0){
                float distance = pois.get(i).getLocation().toLocation().distanceTo(userLocation) / 1000;
                DecimalFormat decim = new DecimalFormat("####0.0");
                // US symbols force a dot as decimal separator, which Double.valueOf in sortPois
                // needs to parse the label.
                decim.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
                pois.get(i).setLabel(decim.format(distance));
            }
            else{
                // Without a location every label is "0", so sorting leaves all points in their
                // section order.
                pois.get(i).setLabel("0");
            }
        }
    }

    private void setSectionClickListener(final IconTextOptionView option, final String sectionName){
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting adds the name before applyFilter runs so the new section's points are
                // included; the select-all box is checked once every section is selected.
                if(!option.isOptionSelected()){
                    App.trackEventWithValue(((App)(App.getAppContext())).getTracker(), ActionCategory.UI_ACTION.toString(), "Select/Unselect section",
                            sectionName, 1);
                    selectedSections.add(sectionName);
                    applyFilter();
                    option.setmSelected(true);
                    if(selectedSections.size() == sections.size())
                        PoiSearchFragment.this.selectAllCheckBox.setChecked(true);
                }
                else{
                    // Deselecting removes the name first so applyFilter drops that section's
                    // points, and the select-all box is cleared when the counts no longer match.
                    selectedSections.remove(sectionName);
                    App.trackEventWithValue(((App)(App.getAppContext())).getTracker(), ActionCategory.UI_ACTION.toString(), "Select/Unselect section",
                            sectionName, 0); // 1 - track value on select, 0 - track value on deselect
                    applyFilter();
                    option.setmSelected(false);
                    if(selectedSections.size() != sections.size())
                        PoiSearchFragment.this.selectAllCheckBox.setChecked(false);
                }
                // Mirrors the option's selected flag onto its own checkbox after the flag has been
                // changed above.
                option.syncCheckBox();
            }
        });
    }

    /**
     * Shows or hides the slider row; the circular outline background is shown only while the
     * slider is hidden.
     */
    private void setupSeekBarToggle(){
        seekIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(seekBarContainer.getVisibility() != View.VISIBLE){
                    seekBarContainer.setVisibility(View.VISIBLE);
                    distanceButtonContainer.setBackgroundResource(0);
                }
                else{
                    seekBarContainer.setVisibility(View.GONE);
                    distanceButtonContainer.setBackgroundResource(net.talnovo.android.AlAwali.R.drawable.circle_poi_search_contur);
                }
            }
        });
    }

    /**
     * The checkbox has already toggled itself when onClick runs, so isChecked reports the new
     * state that is then applied to the selection and the rows.
     */
    private void setupSelectAll(){
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!selectAllCheckBox.isChecked()){
                    selectAllCheckBox.setChecked(false);
                    selectedSections.clear();
                    applyFilter();
                    deselectAllSections();

                } else {
                    selectAllCheckBox.setChecked(true);
                    selectAllSections();
                    applyFilter();
                    selectAllSectionViews();
                }
            }
        });
    }

    /**
     * Fills only the name list; the section rows' selected state is set separately by
     * selectAllSectionViews.
     */
    private void selectAllSections(){
        selectedSections.clear();
        for(int i = 0; i < sections.size(); i++){
            selectedSections.add(sections.get(i).getName());
        }
    }

    /**
     * Treats child i of sectionsContainer as the row of section i, which holds because
     * addSectionViews adds them in section order.
     */
    private void deselectAllSections(){
        for(int i = 0; i < sections.size(); i++){
            ((IconTextOptionView)(sectionsContainer.getChildAt(i))).setmSelected(false);
            ((IconTextOptionView)(sectionsContainer.getChildAt(i))).syncCheckBox();
        }
    }

    private void selectAllSectionViews(){
        for(int i = 0; i < sections.size(); i++){
            ((IconTextOptionView)(sectionsContainer.getChildAt(i))).setmSelected(true);
            ((IconTextOptionView)(sectionsContainer.getChildAt(i))).syncCheckBox();
        }
    }

    /**
     * Matches both the singular and plural name exactly.
     */
    private void removeAccommodations(){
        for(int i = 0; i < sections.size(); i++){
            if(sections.get(i).getName().equals("Accommodations") || sections.get(i).getName().equals("Accommodation")){
                sections.remove(i);
                // Stepping back after a removal revisits index i, which now holds the next
                // section; with A, Accommodations, Accommodation, B both accommodation entries are
                // removed.
                i--;
            }
        }
    }

    private void prepareSearch(){
    }

    /**
     * Uses the search field's window token, so the field must already be bound.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Every keystroke logs an "Open search" event with the full current text and then refilters.
     */
    private void createSearchWatcher(){
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                App.trackEvent(((App)(App.getAppContext())).getTracker(), ActionCategory.UI_ACTION.toString(), "Open search", searchView.getText().toString());
                applyFilter();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Requires map, so it is only called from onMapReady.
     */
    private void setupMarkerClick(){
    	map.setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
				// The marker title was set to the point's title in updateResults, so findPoi maps
				// it back to the point and that object is sent under the "sections" extra.
				hideKeyboard();
                 Intent mapIntent = new Intent(getContext(), POIActivity.class);
                 mapIntent.putExtra("sections", findPoi(marker.getTitle()));
                 mapIntent.putExtra("sectionsBlurredUrl", blurredImageUrl);
                 mapIntent.putExtra("iso", iso);
                 getContext().startActivity(mapIntent);
			}
    		
    	});
    }

    /**
     * Turns the back arrow around in right-to-left layouts.
     */
    private void applyRtlRotation(){
        if(AppUtils.isRtl(getContext())){
            backIcon.setRotation(180);
        }
    }

    /**
     * Order matters: the watcher is created before it is attached, labels are populated before the
     * slider listener can ask for them, section rows exist before anything indexes them, and the
     * slider starts at 13 before its listener is set so the initial change does not call
     * applyFilter before the adapter exists.
     */
    private void setupViews(){
        createSearchWatcher();
        attachSearchWatcher();
        initDistanceSlider();
        setSeekBarListener();
        DistanceLabels.populate();
        addSectionViews();
        setupAdapter();
        hideDistanceIfNoLocation();
        initMap();
        selectAllSections();
        applyRtlRotation();
        // The title bar shows the iso string passed in the arguments.
        titleView.setText(iso);
    }

    private void setupListeners(){
        setupSearchToggle();
        setupItemClick();
        setupBackButton();
        setupDividerDrag();
        setupFilterButton();
        setupSeekBarToggle();
        setupSelectAll();
    }

    /**
     * Closing the search field hides the keyboard but does not refilter; applyFilter ignores the
     * search text only on its next run, once the field is gone.
     */
    private void setupSearchToggle(){
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchView.getVisibility() == View.GONE){
                    prepareSearch();
                    searchView.setVisibility(View.VISIBLE);
                    searchEditContainer.setVisibility(View.VISIBLE);
                    searchOpen = true;
                    imageLayout.setBackgroundResource(0);
                }
                else{
                    hideKeyboard();
                    searchEditContainer.setVisibility(View.GONE);
                    imageLayout.setBackgroundResource(net.talnovo.android.AlAwali.R.drawable.circle_poi_search_contur);
                    searchView.setVisibility(View.GONE);
                    searchOpen = false;
                }
            }
        });
    }

    /**
     * Finishes the hosting activity rather than popping the fragment.
     */
    private void setupBackButton(){
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Position 13 is the top of the range and shows the infinity sign, meaning no distance limit.
     */
    private void initDistanceSlider(){
        distanceSeekBar.setMax(13);
        distanceSeekBar.setProgress(13);
        distanceText.setText("\u221e");
    }

    /**
     * Refilters first, since applyFilter reads the slider progress, and then updates the label
     * text that the tracking event reports.
     */
    private void setSeekBarListener(){
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyFilter();
                // Positions 0 to 12 show the DistanceLabels entry followed by " km"; 13 shows the
                // infinity sign.
                if(progress < 3)
                    distanceText.setText(DistanceLabels.getLabel(progress) + " km");
                else if(progress >= 3 && progress < 13)
                    distanceText.setText(DistanceLabels.getLabel(progress) + " km");
                else
                    distanceText.setText("\u221E");
                App.trackEvent(((App) (App.getAppContext())).getTracker(), ActionCategory.UI_ACTION.toString(),
                        "Distance slider changed", PoiSearchFragment.this.distanceText.getText().toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void addSectionViews(){
        for(int i = 0; i < sections.size(); i++){
            sectionsContainer.addView(createSectionView(sections.get(i), true));
        }
    }

    /**
     * Sorts ascending by the numeric label, so the closest points come first; Collections.sort is
     * stable, so equal labels keep their section order.
     */
    private void sortPois(){
        Collections.sort(pois, new Comparator<PointOfInterest>() {
            @Override
            public int compare(PointOfInterest lhs, PointOfInterest rhs){
                return Double.valueOf(lhs.getLabel()).compareTo(Double.valueOf(rhs.getLabel()));
            }
        });
    }

    private void attachSearchWatcher(){
        searchView.addTextChangedListener(searchWatcher);
    }

    private void setupAdapter(){
        adapter = new PoiSearchAdapter(pois, getContext(), getActivity(), blurredImageUrl,iso);
        listView.setAdapter(adapter);
    }

    private void setupItemClick(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * The distance filter would be meaningless without a location, so the slider, its label and
     * its row are hidden together.
     */
    private void hideDistanceIfNoLocation(){
        if(userLocation.getLongitude() == 0.0){
            distanceSeekBar.setVisibility(View.GONE);
            distanceText.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Calls back onMapReady on this fragment once the map is available.
     */
    private void initMap(){
        mapView.getMapAsync(this);
    }

    /**
     * 15 dp centres the 18 dp section icon inside the 48 dp pin, because (48 - 18) / 2 is 15.
     */
    private float getIconOffsetX()
    {
        return 15 * AppUtils.getDensity(App.getAppContext());
    }

    /**
     * Dragging the divider resizes the list below it: a drag upward makes the difference negative
     * and the list taller.
     */
    private void setupDividerDrag(){
        divider.setOnTouchListener(new View.OnTouchListener() {
            float startY = 0;
            int newHeight;
            int[] location = new int[2];

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // The divider's top on screen and the raw touch Y are recorded at touch
                        // start and reused for every move event.
                        divider.getLocationOnScreen(location);
                        startY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Example: on a 1920 px screen with the divider at 1000 px, dragging up
                        // 100 px gives 1920 - 1000 + 100 = 1020 px.
                        newHeight = AppUtils.getScreenHeight(App.getAppContext()) - location[1] - (int)(event.getRawY() - startY);
                        setListHeight(newHeight);
                        return true;

                    case MotionEvent.ACTION_UP:
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Opening the filter panel slides it up, swaps the icon to a close icon and hides the back
     * icon and shadow; closing reverses this.
     */
    private void setupFilterButton(){
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterScroll.getVisibility() == View.GONE){
                    hideKeyboard();
                    filterIcon.setImageResource(net.talnovo.android.AlAwali.R.drawable.ic_close_settings);
                    shadowView.setVisibility(View.GONE);
                    AnimationHelper.startTranslateUpAnimation(filterScroll, getContext(), 200);
                    filterScroll.setVisibility(View.VISIBLE);
                    sectionsContainer.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.GONE);
                    selectAllCheckBox.setVisibility(View.VISIBLE);
                }
                else {
                    shadowView.setVisibility(View.VISIBLE);
                    filterIcon.setImageResource(net.talnovo.android.AlAwali.R.drawable.ic_filter);
                    selectAllCheckBox.setVisibility(View.GONE);
                    AnimationHelper.startTranslateDownAnimation(filterScroll, getContext(), 200);
                    backIcon.setVisibility(View.VISIBLE);

                    // The panel stays visible until the 200 ms slide-down animation has run, and
                    // is only then set to GONE.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            filterScroll.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Searches the current, filtered list and returns the first point whose title equals the given
     * one, or null when none matches.
     */
    private PointOfInterest findPoi(String title){
        for(int i = 0; i < pois.size(); i++){
            if(pois.get(i).getTitle().equals(title)){
                return pois.get(i);
            }
        }
        return null;
    }

    private void bindViews(View view){
        // The list uses the platform id android.R.id.list rather than an app id.
        listView = view.findViewById(android.R.id.list);
        searchView = view.findViewById(R.id.search_view);
        searchIcon = view.findViewById(R.id.img_search);
        // backButton and backIcon are looked up from the same id, so they refer to one view.
        backButton = view.findViewById(R.id.img_back);
        titleView = view.findViewById(R.id.txt_action_title);
        searchLayout = view.findViewById(R.id.ll_search);
        distanceSeekBar = view.findViewById(R.id.seek_bar);
        divider = view.findViewById(R.id.ll_devider);
        listContainer = view.findViewById(R.id.ll_listcontainer);
        filterScroll = view.findViewById(R.id.scr_filter);
        distanceText = view.findViewById(R.id.txt_minus);
        sectionsContainer = view.findViewById(R.id.search_sections);
        hintText = view.findViewById(R.id.txt_hint);
        backIcon = view.findViewById(R.id.img_back);
        mapView = view.findViewById(R.id.mapview);
        searchEditContainer = view.findViewById(R.id.ll_edit_text);
        filterIcon = view.findViewById(R.id.img_filter);
        imageLayout = view.findViewById(R.id.ll_image_layout);
        seekIcon = view.findViewById(R.id.img_seek);
        seekBarContainer = view.findViewById(R.id.ll_seekbar_container);
        seekBarLayout = view.findViewById(R.id.ll_seekbar);
        selectAllCheckBox = view.findViewById(R.id.checkbox);
        distanceButtonContainer = view.findViewById(R.id.ll_distance_button_container);
        shadowView = view.findViewById(R.id.shadow);
    }

    @Override
    public void onResume(){
        // MapView needs the fragment's lifecycle calls forwarded to it.
        mapView.onResume();
        super.onResume();

        App.trackScreen(((App)(getActivity().getApplication())).getTracker(), "Attraction");
        App.trackScreen(((App) (getActivity().getApplication())).getTracker(), "Attractions around me");

        // With a single section left after accommodations are removed there is nothing to filter
        // by section, so the filter button is hidden.
        if(sections.size() == 1)
            filterIcon.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(net.talnovo.android.AlAwali.R.layout.fragment_poisearch_attractions, container,
                false);

        bindViews(v);
        // The MapView must receive onCreate before getMapAsync is called in setupViews.
        mapView.onCreate(savedInstanceState);

        setupViews();
        setupListeners();

        return v;
    }
    
	@Override
	public void onMapLoaded() {
		// Places all markers from the full list, which also fills boundsBuilder before the camera
		// is moved.
		updateResults(pois);
        if(pois != null && pois.size() != 0){

            // Fits the camera to every marker with a 30 dp padding.
            com.google.android.gms.maps.CameraUpdate cu = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),(int)(30 * AppUtils.getDensity(App.getAppContext())));
            map.animateCamera(cu, new com.google.android.gms.maps.GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
	}

	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
		// Disables the built-in my-location button and map toolbar; if location permission is
		// missing, enabling the location layer throws SecurityException, which is ignored and the
		// map shows without it.
		map = googleMap;
        if(map != null){
            map.getUiSettings().setMyLocationButtonEnabled(false);
            try {
                map.setMyLocationEnabled(true);
            }
            catch (SecurityException securityException){

            }
            map.getUiSettings().setMapToolbarEnabled(false);
            com.google.android.gms.maps.MapsInitializer.initialize(getActivity());
            // Markers are added only after the map reports it has loaded, through onMapLoaded.
            map.setOnMapLoadedCallback(this);
            setupMarkerClick();
        }
	}

    /**
     * Clears all markers and redraws one per point; nothing is drawn while the map is not ready or
     * the fragment is not added, since getResources would need an attached fragment.
     */
    public void updateResults(ArrayList<PointOfInterest> pList){
        if(map != null){
        	map.clear();
            if(pList != null && isAdded()){
                for(int i = 0; i < pList.size(); i++){
                    // Each marker is a 48 dp square bitmap: the pin image first, then the section
                    // icon on top at the 15 dp by 9 dp offset.
                    Bitmap bg = Bitmap.createBitmap((int) (48 * AppUtils.getDensity(App.getAppContext())), (int) (48 * AppUtils.getDensity(App.getAppContext())), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bg);
                    Paint paint = new Paint();
                    Bitmap scaledbg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), net.talnovo.android.AlAwali.R.drawable.ic_pin), (int) (48 * AppUtils.getDensity(App.getAppContext())), (int) (48 * AppUtils.getDensity(App.getAppContext())), false);
                    canvas.drawBitmap(scaledbg, 0, 0, paint);
                    com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
                    canvas.drawBitmap(createPoiIcon(pList.get(i)), getIconOffsetX(), getIconOffsetY(), paint);
                    markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bg));

                    LatLng latLng = new LatLng(pList.get(i).getLocation().getLatitude(), pList.get(i).getLocation().getLongitude());

                    // Points at exactly 0,0 are treated as having no position, so they get no
                    // marker and do not widen the bounds.
                    if(!latLng.equals(new LatLng(0.0,0.0)))
                    {
                        com.google.android.gms.maps.model.Marker marker = map.addMarker(markerOptions.position(latLng));
                        // The title is what the info-window click uses to find the point again.
                        marker.setTitle(pList.get(i).getTitle());

                        boundsBuilder.include(latLng);
                    }
                }
            }
        }
    }

    @Override
    public void onPause(){
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Runs after super.onDestroyView; searchView is still referenced by the field, so its
        // watcher can be removed here.
        hideKeyboard();
        searchView.removeTextChangedListener(searchWatcher);
        mapView.onDestroy();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Accommodation sections are removed before the list is built, so their points never
            // appear; the user location is loaded first because rebuildPoiList computes distances
            // from it.
            sections = ((SectionList) getArguments().getSerializable(SECTIONS_KEY)).getSections();
            removeAccommodations();
            iso = getArguments().getString(ISO_KEY);
            loadUserLocation();
            rebuildPoiList();
            blurredImageUrl = getArguments().getString(BLURRED_IMAGE_KEY);
        }
    }
    
    /**
     * Reuses the existing list when there is one, so the same instance stays in use.
     */
    public void rebuildPoiList(){
        if(pois != null)
            pois.clear();
        else
            pois = new ArrayList<PointOfInterest>();

        for(int i = 0; i < sections.size(); i++){
            int sectionIcon = sections.get(i).getIndex();
            ArrayList<PointOfInterest> tagged;
            // Each section's items are copied into a new list, labelled and tagged, merged into
            // pois and then set back as the section's items, so both lists hold the same point
            // objects.
            ArrayList<PointOfInterest> list = new ArrayList<PointOfInterest>();
            list.addAll(sections.get(i).getPointsOfInterest().getItems());
            computeDistances(list, sectionIcon);
            tagged = tagPois(list, sections.get(i).getName(), sectionIcon);
            pois.addAll(tagged);
            sections.get(i).getPointsOfInterest().setItems(list);
        }
        sortPois();
    }
    
    /**
     * Leaves userLocation at 0,0 when no location is stored or its latitude is 0.0.
     */
    public void loadUserLocation(){
        locationStore = new LocationHelper(getContext());
        if(locationStore.hasLocation()){
            double lat = locationStore.getLatitude();
            double lng = locationStore.getLongitude();
            if(lat != 0.0){
                userLocation.setLatitude(lat);
                userLocation.setLongitude(lng);
            }
        }
    }

    /**
     * Rebuilds pois from sections in section order, adding each section at most once even if its
     * name is listed twice, then sorts and refreshes the adapter before setting the adapter
     * filter.
     */
    public void applyFilter(){
        pois.clear();
        // With no section selected, pois stays empty, so the list shows nothing. The map is null
        // until it is ready.
        if(selectedSections.size() == 0){
            if(map != null) map.clear();
        }
        else{
        // Tags again with the selected name and the section index, because the adapter relies on
        // those fields for every item it shows.
        for(Section s : sections){
            for(String sectionName : selectedSections){
                if(s.getName().equals(sectionName)){
                    pois.addAll(tagPois(s.getPointsOfInterest().getItems(), sectionName, s.getIndex()));
                    break;
                }
            }
        }
        }
        sortPois();
        adapter.notifyDataSetChanged();
        // At the top slider position the label is "inf" and "60000" is passed as the distance;
        // otherwise the label itself is passed.
        String distanceLabel = DistanceLabels.getLabel(distanceSeekBar.getProgress());
        if(distanceLabel.equals("inf")){
            // Keywords are used only while the search field is visible and non-empty, and are
            // lowercased first.
            if(searchView.getVisibility() == View.VISIBLE && !searchView.getText().toString().equals(""))
                ((PoiSearchAdapter.PoiSearchFilter)(adapter.getFilter())).setKeywords(searchView.getText().toString().toLowerCase(), "60000");
            else
                ((PoiSearchAdapter.PoiSearchFilter)(adapter.getFilter())).setKeywords(null, "60000");
            adapter.getFilter().filter("60000");
        }
        else{
            if(searchView.getVisibility() == View.VISIBLE && !searchView.getText().toString().equals(""))
                ((PoiSearchAdapter.PoiSearchFilter)(adapter.getFilter())).setKeywords(searchView.getText().toString().toLowerCase(), distanceLabel);
            else
                ((PoiSearchAdapter.PoiSearchFilter)(adapter.getFilter())).setKeywords(null, distanceLabel);
            adapter.getFilter().filter("");
        }
    }
}
