/*
 * Hosts a three-tab pager of flight search forms and connects those fragments to the screens they
 * need. Fragments add themselves to searchFragments through the register overloads and call back
 * here when a field is tapped or a search is submitted. A field tap starts a picker: the airline
 * list uses request code 15, the airport list 16 and the date picker 17. Each result is stored in
 * a field and then pushed to every registered fragment. A submitted search starts
 * FlightSearchListResultsActivity with request code 10, and an OK result from it is passed
 * unchanged to this activity's caller before it finishes.
 */
package net.talnovo.android.TravList.AddTrip.Activities.Flight;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListActivity;
import net.talnovo.android.TravList.AddTrip.adapters.TripPagerAdapter;
import net.talnovo.android.TravList.AddTrip.fragments.AirportSearchFragment;
import net.talnovo.android.TravList.AddTrip.fragments.FlightNumberSearchFragment;
import net.talnovo.android.TravList.AddTrip.fragments.RouteSearchFragment;
import net.talnovo.android.TravList.AddTrip.listeners.ActionListener;
import net.talnovo.android.TravList.AddTrip.listeners.AirportListener;
import net.talnovo.android.TravList.AddTrip.listeners.FlagListener;
import net.talnovo.android.TravList.AddTrip.listeners.SupplierSearchListener;
import net.talnovo.android.TravList.AddTrip.listeners.ToggleListener;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.TimePickerActivity;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;
import net.talnovo.android.TravList.analytics.TrackedElement;

public class FlightSearchActivity extends FormActivity implements AirportSearchFragment.AirportSearchHost, FlightNumberSearchFragment.FlightSearchHost, RouteSearchFragment.RouteSearchHost, ActionListener, ToggleListener, FlagListener, SupplierSearchListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TripPagerAdapter pagerAdapter;
    /**
     * Holds whatever the register overloads added and unregister has not yet removed. All three
     * fragment types share this one AirportListener list, so each type receives the same pushes.
     */
    private ArrayList<AirportListener> searchFragments;
    private FlightSegment flightSegment;
    /**
     * Departure and arrival airports and the airline are the last picks returned by the picker
     * screens. Each stays null until a pick arrives, and all non-null ones are re-sent after every
     * later result.
     */
    private Airport departureAirport;
    private Airport arrivalAirport;
    private Supplier airline;
    /**
     * Records which airport field opened the airport list, because the request code 16 result does
     * not say. onActivityResult reads it to decide which airport the result replaces.
     */
    private boolean isDepartureSearch;
    /**
     * Comes from the "edit" extra and goes out with every results search, which tells the results
     * screen to return a pick directly.
     */
    private boolean editMode;
    /**
     * Date string taken from the time picker's "checkin" extra.
     */
    private String checkin;
    /**
     * Sent as the "direction" extra of every results search; nothing here changes it from
     * "outbound".
     */
    private String direction = "outbound";

    @Override
    public void initViews() {
        viewPager = this.findViewById(R.id.viewpager);
        tabLayout = this.findViewById(R.id.sliding_tabs);
    }

    @Override
    public void loadData() {
        this.removeActionBarElevation();
        // The list must exist before any fragment calls register, so it is created ahead of
        // setupViewPager.
        this.searchFragments = new ArrayList<>();
        // Extras are read before the pager is built because the adapter is given flightSegment.
        this.readIntentExtras();
        this.setupViewPager();
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    private void createPagerAdapter(String[] tabTitles, Airport departureAirport, FlightSegment flightSegment) {
        this.pagerAdapter = new TripPagerAdapter(this.getSupportFragmentManager(), tabTitles,departureAirport, flightSegment);
    }

    // Removes the action bar elevation.
    private void removeActionBarElevation() {
        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setElevation(0.0F);
        }

    }

    // Pushes the current selections to every registered search fragment.
    private void pushSelectionsToFragments() {
        // Every fragment receives every non-null selection, not only the one that just changed.
        // This lets a fragment registered after an earlier pick catch up on the next result. The
        // departure airport goes through onAirportSelected and the arrival airport through
        // onAirportChanged.
        for (int i=0; i<this.searchFragments.size(); i++){
            if(this.airline != null){
                this.searchFragments.get(i).onSupplierSelected(this.airline);
            }
            if(this.departureAirport != null){
                this.searchFragments.get(i).onAirportSelected(this.departureAirport);
            }

            if (this.arrivalAirport != null){
                this.searchFragments.get(i).onAirportChanged(this.arrivalAirport);
            }

            if(this.checkin != null){
                this.searchFragments.get(i).onDateSelected(this.checkin);
            }
        }

    }

    private void readIntentExtras() {
        if(this.getIntent() != null) {
            // Segment passed in when an existing one is being edited; it stays null if the extra
            // is absent. editMode defaults to false.
            this.flightSegment = (FlightSegment)this.getIntent().getSerializableExtra("flightSegments");
            this.editMode = this.getIntent().getBooleanExtra("edit", false);
        }
    }

    private void setupViewPager() {
        // Tab titles are given in the order by flight, by airport, by route.
        this.createPagerAdapter(new String[]{this.getString(R.string.by_flight), this.getString(R.string.by_airport), this.getString(R.string.by_route)}, this.departureAirport, this.flightSegment );
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Logs each tab switch and sends the selected page position as the event value.
                App.trackEventWithValue(((App)App.getAppContext()).getTracker(), ActionCategory.UI_ACTION.toString(), "Change search type",
                        "", position);
            }
        });
        // With three pages, a limit of 3 keeps every page's fragment alive while swiping, so each
        // can stay registered for pushed selections.
        this.viewPager.setOffscreenPageLimit(3);
        if (AppUtils.isRtl(this)) {
            // In right-to-left layouts the pager opens on page 2 instead of page 0.
            this.viewPager.setCurrentItem(2);
        }
        // Linked after setAdapter so the tab layout can take its tabs and titles from the adapter.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.flight_tab_layout;
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.search_flights);
    }

    @Override
    public void register(AirportSearchFragment fragment) {
        // register and unregister are called by the fragments, which keeps the list in step with
        // the pages that can receive pushes.
        this.searchFragments.add(fragment);
    }

    @Override
    public void register(FlightNumberSearchFragment fragment) {
        this.searchFragments.add(fragment);
    }

    @Override
    public void register(RouteSearchFragment fragment) {
        this.searchFragments.add(fragment);
    }

    /**
     * No "type" extra is put here, so the results screen falls back to its default of 0, the
     * flight-number search. Request code 10 leads to the forwarding branch of onActivityResult.
     */
    @Override
    public void onFlightNumberSearch(Supplier airline, String flightNumber, String date) {
       Intent i = new Intent(this, FlightSearchListResultsActivity.class);
        i.putExtra("direction", direction);
        i.putExtra("flightNumber", flightNumber);
        i.putExtra("airline", airline);
        i.putExtra("date", date);
        i.putExtra("edit", this.editMode);
        this.startActivityForResult(i, 10);
    }

    @Override
    public void onDepartureAirportSearch(Supplier airline, String date, String hour, Airport departureAirport) {
        Intent i = new Intent(this, FlightSearchListResultsActivity.class);
        i.putExtra("direction", direction);
        i.putExtra("airline", airline);
        i.putExtra("date", date);
        i.putExtra("hour",hour);
        // Type 1 selects the departure-airport search on the results screen, which also uses the
        // hour.
        i.putExtra("type", 1);
        i.putExtra("edit", this.editMode);
        i.putExtra("departure_airport", departureAirport);
        this.startActivityForResult(i, 10);
    }

    @Override
    public void onRouteSelected(Supplier airline, String date, Airport departureSearch, Airport arrivalAirport) {
        Intent i = new Intent(this, FlightSearchListResultsActivity.class);
        i.putExtra("direction", direction);
        i.putExtra("airline", airline);
        i.putExtra("date", date);
        // Type 3 is the route search; it is the only search that also sends an arrival airport.
        i.putExtra("type", 3);
        i.putExtra("edit", this.editMode);
        i.putExtra("departure_airport", departureSearch);
        i.putExtra("arrival_airport", arrivalAirport);
        this.startActivityForResult(i, 10);
    }

    @Override
    public void onAirportFieldClicked(boolean isDeparture) {
        // Stored before the list opens, because the airport result under code 16 does not carry
        // which field asked for it.
        this.isDepartureSearch = isDeparture;
        Intent intent = new Intent(this, SearchListActivity.class);
        // searchType 2 opens the list whose "guid" result is looked up as an airport under request
        // code 16.
        intent.putExtra("searchType", 2);
        this.startActivityForResult(intent, 16);
    }

    @Override
    public void unregister(AirportSearchFragment fragment) {
        // remove matches by equals; a fragment that was never added leaves the list unchanged.
        this.searchFragments.remove(fragment);
    }

    @Override
    public void unregister(FlightNumberSearchFragment fragment) {
        this.searchFragments.remove(fragment);
    }

    @Override
    public void unregister(RouteSearchFragment fragment) {
        this.searchFragments.remove(fragment);
    }

    @Override
    public void onArrivalAirportSearch(Supplier airline, String date, String departureTime, Airport airport) {
        Intent i = new Intent(this, FlightSearchListResultsActivity.class);
        i.putExtra("direction", direction);
        i.putExtra("airline", airline);
        i.putExtra("date", date);
        i.putExtra("edit", this.editMode);
        i.putExtra("hour", departureTime);
        // Type 2 is the arrival search, yet the airport still goes into "departure_airport", which
        // is where the results screen reads it for this type.
        i.putExtra("type", 2);
        i.putExtra("departure_airport", airport);
        this.startActivityForResult(i, 10);
    }

    @Override
    public void onDateFieldClicked(boolean isDateOnly) {
        Intent intent = new Intent(this, TimePickerActivity.class);
        int title;
        // A date-only field asks for a DATE picker; otherwise it asks for DATE_AND_INTERVAL, with
        // a matching title. The pick comes back under code 17 as the "checkin" string.
        if(isDateOnly) {
            intent.putExtra("timePickerType", TimePickerActivity.PickerType.DATE);
            title = R.string.departure_date;
        } else {
            intent.putExtra("timePickerType", TimePickerActivity.PickerType.DATE_AND_INTERVAL);
            title = R.string.departure_date_and_hour;
        }

        intent.putExtra("timePickerTitle", this.getString(title));
        this.startActivityForResult(intent, 17);
    }

    @Override
    public void onAirlineClicked() {
        Intent intent = new Intent(this, SearchListActivity.class);
        // searchType 1 opens the list whose "guid" result is looked up as a supplier and becomes
        // the airline under code 15.
        intent.putExtra("searchType", 1);
        this.startActivityForResult(intent, 15);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a chosen segment this screen ends and hands the same data
        // up to its caller.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                this.setResult(RESULT_OK, data);
                this.finish();
            }
        } else if (requestCode == 15) {
            if (resultCode != RESULT_OK) {
                return;
            }

            // A result without a guid leaves the previous airline in place. UUID.fromString throws
            // IllegalArgumentException for text that is not in UUID form.
            String guid = data.getStringExtra("guid");
            if(guid == null) {
                return;
            }

            this.airline = DatabaseHelper.getInstance().getSupplierByGuid(UUID.fromString(guid));
        } else if (requestCode == 16 ){
            if (resultCode != RESULT_OK) {
                return;
            }
            // isDepartureSearch, set in onAirportFieldClicked, decides which of the two airports
            // the looked-up guid replaces.
            if(this.isDepartureSearch){
                String guid = data.getStringExtra("guid");
                if (guid != null){
                    this.departureAirport = DatabaseHelper.getInstance().getAirportByGuid(UUID.fromString(guid));
                }
            } else {
                String guid = data.getStringExtra("guid");
                if(guid != null){
                    this.arrivalAirport = DatabaseHelper.getInstance().getAirportByGuid(UUID.fromString(guid));
                }
            }
        } else if (requestCode == 17) {
            if (resultCode != RESULT_OK) {
                return;
            }

            // A missing extra sets checkin to null, and the push then skips the date.
            this.checkin = data.getStringExtra("checkin");
        } else return;

        // Runs after every handled request code, including code 10 and picks whose guid was
        // missing, and re-sends all current selections. Unknown codes and non-OK picker results
        // return before reaching it.
        this.pushSelectionsToFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including each return from the picker and results screens.
        App.trackEvent(((App)this.getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(), "Open Search flight", TrackedElement.ICON.toString());
    }
}
