/*
 * Shows one trip's services as a horizontal strip list and a ViewPager, both built from the same
 * services list and kept on the same index. The trip comes from the intent extras. onResume
 * reloads it from the database and rebuilds both adapters through loadData. Flight callbacks open
 * the alert, segment-edit and check-in screens and set changed. That flag makes onResume refresh
 * the remembered segment and onDestroy broadcast "trip_updated". A receiver for "trip_updated" is
 * registered in onResume and unregistered in onPause.
 */
package net.talnovo.android.TravList.TripDetails.Activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSegmentsActivity;
import net.talnovo.android.TravList.Base.Activities.AddServiceActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertActivity;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertDetails;
import net.talnovo.android.TravList.FlightAlert.listeners.FlightAlertListener;
import net.talnovo.android.TravList.FlightAlert.presenters.RefreshReceiver;
import net.talnovo.android.TravList.Helper.PermissionHelper;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.TripDetails.adapter.TripServiceAdapter;
import net.talnovo.android.TravList.TripDetails.adapter.TripDetailsPagerAdapter;
import net.talnovo.android.TravList.TripDetails.callbacks.OnCheckinDetailsSelectedListener;
import net.talnovo.android.TravList.TripDetails.callbacks.OnPageChangedListener;
import net.talnovo.android.TravList.TripDetails.callbacks.OnTripReadyListener;
import net.talnovo.android.TravList.TripDetails.checkin.CheckinCopyOptionFragment;
import net.talnovo.android.TravList.TripOptions.TripOptionsActivity;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;
import net.talnovo.android.TravList.analytics.TrackedAction;
import net.talnovo.android.TravList.analytics.TrackedElement;
import net.talnovo.android.TravList.analytics.TrackedScreen;
import net.talnovo.android.TravList.trips.alerts.FlightListener;
import net.talnovo.android.TravList.receivers.TripUpdateReceiver;

public class TripDetailsActivity extends AddServiceActivity implements FlightAlertListener
        , OnTripReadyListener, OnCheckinDetailsSelectedListener,OnPageChangedListener, FlightListener {

    private ViewPager pager;
    private RecyclerView servicesList;
    private Trip trip;
    private RefreshReceiver refreshReceiver;
    private TripUpdateReceiver tripUpdatedReceiver;
    private List<TripService> services;
    private TripDetailsPagerAdapter pagerAdapter;
    private TripServiceAdapter servicesAdapter;
    /**
     * Index of the current service page, shared by the strip and the pager. It starts from the
     * "position" extra (0 by default) and follows page selections.
     */
    private int position ;
    /**
     * Segment index from the last segment-alerts tap, used by refreshSelectedSegment.
     */
    private int selectedSegment;
    /**
     * Kept so that dialPhone can use the number after an asynchronous permission grant.
     */
    private String phoneNumber;
    /**
     * Set by the flight callbacks. No shown code resets it, so once true it stays true for the
     * life of the activity.
     */
    private boolean changed;


    private void readIntentExtras() {
        if (getIntent() != null) {
            trip = (Trip) getIntent().getSerializableExtra("trip");
            position = getIntent().getIntExtra("position",0);
        }
    }

    /**
     * A null result becomes an empty list, so the adapters always get a list. It runs on every
     * loadData, so each resume builds a new strip adapter.
     */
    private void loadServices() {
        services = DatabaseHelper.getInstance().getTripServices(trip.getUUID());
        if (services == null) services = new ArrayList<>();
        setupServiceList();
    }


    private void setupServiceList(){
        servicesList.setHasFixedSize(true);
        // Horizontal and not reversed, so strip index i lines up with pager page i.
        LinearLayoutManager llmt = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        servicesList.setLayoutManager(llmt);
        servicesAdapter = new TripServiceAdapter(this,services,position,
                trip, DatabaseHelper.getInstance().getSettings());
        servicesList.setAdapter(servicesAdapter);
    }

    /**
     * Uses the same services list as the strip, then restores the saved position. After a resume
     * the user lands back on the page they left.
     */
    private void setupPager() {
        pagerAdapter = new TripDetailsPagerAdapter(this,services,trip,
                DatabaseHelper.getInstance().getSettings());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position);
    }


    private void addPageChangeListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The field, not only the parameter, is updated, so that setupPager restores this
                // page when onResume rebuilds the pager.
                TripDetailsActivity.this.position = position;
                servicesAdapter.setSelectedPosition(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Shows the call dialog for the saved phoneNumber and logs the call as a UI action.
     */
    private void dialPhone() {
        AppUtils.showCallDialog(this,phoneNumber);
        App.trackEvent(((App) getApplication()).getTracker(),ActionCategory.UI_ACTION.toString(),
                TrackedAction.CALL_FROM_HOTEL.toString()+" flight","TripDetailsScreen");
    }

    @Override
    public void onServiceClick(int position, Trip trip) {

    }

    /**
     * Request code 11 matches onRequestPermissionsResult. When checkCallPhonePermission returns
     * true the call dialog opens now, otherwise dialing waits for that callback.
     */
    public void startCall(String phone) {
        phoneNumber = phone;
        if (PermissionHelper.checkCallPhonePermission(this, 11)) dialPhone();
    }

    @Override
    public void onCheckinDetailsSelected(String flightNumber, String bookingRef,
                                         String ticketNumber, String checkinUrl) {
        // Adds the fragment over the whole content view and puts it on the back stack, so Back
        // removes it and returns to the trip.
        getSupportFragmentManager().beginTransaction().add(
                android.R.id.content,
                CheckinCopyOptionFragment.newInstance(
                        flightNumber,
                        bookingRef,
                        ticketNumber,
                        checkinUrl
                )
        ).addToBackStack("webView")
                .commit();
        App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
                TrackedAction.OPEN_ONLINE_CHECKIN.toString()+" flight", TrackedElement.ONLINE_CHECKIN.toString());
    }

    @Override
    public void onFlightsUpdated(ArrayList<FlightSegment> flightSegments, String tripId) {
        changed = true;
        // Works on a copy, so removing segments leaves the caller's list untouched.
        ArrayList<FlightSegment> finalSegments = new ArrayList<>();
        finalSegments.addAll(flightSegments);

        for (int i = 0 ; i < finalSegments.size();i++){
            if (finalSegments.get(i).getFlightAlerts() == null || finalSegments.get(i).getFlightAlerts().size() == 0){
                finalSegments.remove(i);
                // After a removal the next element shifts into index i, so i is stepped back to
                // check it. For [A, B, C] where only C has alerts, A is removed at 0, i goes back
                // to 0, B is removed, and C stays.
                i = i - 1;
            }
        }
        Intent intent = new Intent(this, FlightAlertActivity.class);
        intent.putExtra("flightSegments",finalSegments);
        intent.putExtra("tripName",tripId);
        startActivity(intent);
    }

    @Override
    public void onSegmentAlertsClick(Collection<FlightAlert> flightAlerts, int position , String segmentUUID) {
        changed = true;
        // Copied into an ArrayList so it can go into the intent as a Serializable extra.
        ArrayList<FlightAlert> list = new ArrayList<>();
        list.addAll(flightAlerts);
        // The segment index is kept so refreshSelectedSegment can refresh that segment when the screen
        // resumes.
        selectedSegment = position;
        Intent intent = new Intent(this,FlightAlertDetails.class);
        intent.putExtra("flightAlerts",list);
        intent.putExtra("flightSegmentGUID",segmentUUID);
        startActivity(intent);
    }

    @Override
    public void onAddSegmentClicked(Trip trip, ArrayList<FlightSegment> flightSegments, TripService flightService) {
        // The edit and add_search flags open the segment screen for adding to an existing flight
        // service of this trip.
        Intent intent = new Intent(this,FlightSegmentsActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("edit",true);
        intent.putExtra("add_search",true);
        intent.putExtra("flightSegments",flightSegments);
        intent.putExtra("tripService",flightService);
        startActivity(intent);
    }

    @Override
    public void onPageChanged(int position) {
        // Keeps the strip and the pager on the same index. When the page actually changes, the
        // pager listener also updates the position field.
        servicesAdapter.setSelectedPosition(position);
        pager.setCurrentItem(position);
    }

    @Override
    public void initViews() {
        servicesList = findViewById(R.id.rv_services);
        pager = findViewById(R.id.vp_services);
        // The receivers are created here. The trip-update receiver is registered only while the
        // activity is resumed.
        refreshReceiver = new RefreshReceiver();
        tripUpdatedReceiver = new TripUpdateReceiver(null);
        readIntentExtras();
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_info;
    }

    @Override
    public String getTitleText() {
        // Shows "..." until the trip has been read from the intent.
        if (trip != null) return trip.getName();
        return "...";
    }

    @Override
    public void loadData() {
        // mark the trip as viewed
        if (trip.getSeenStatus() != 2){
            // Written only when the status differs, so repeated resumes skip the database update.
            trip.setSeenStatus(2);
            DatabaseHelper.getInstance().updateTrip(trip);
        }
        loadServices();
        setupPager();
        addPageChangeListener();
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 comes from the settings menu item. RESULT_OK from the trip options
        // screen closes this screen as well.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trip_details_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies other screens application-wide. This activity's own receiver is already
        // unregistered by then, because onPause runs before onDestroy.
        if (changed){
            Intent intent = new Intent();
            intent.setAction("trip_updated");
            App.getAppContext().sendBroadcast(intent);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings){
            Intent intent = new Intent(this, TripOptionsActivity.class);
            intent.putExtra("trip", trip);
            // Request code 10 ties the result back to onActivityResult.
            startActivityForResult(intent,10);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is live only while the activity
        // is resumed.
        unregisterReceiver(tripUpdatedReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dials only when the first permission in the result was granted for the call request code
        // 11.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 11){
            dialPhone();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the reload, while pagerAdapter and services still hold the previous build.
        if (changed){
            refreshSelectedSegment();
        }
        // Re-reads the trip so that edits made on other screens appear when the adapters are
        // rebuilt.
        trip = DatabaseHelper.getInstance().getTrip(trip.getUUID());
        getTitleText();
        loadData();
        App.trackScreen(((App) getApplication()).getTracker(),
                TrackedScreen.TRIP_DETAILS.toString());
        // Registered last, after the data has been rebuilt for this resume.
        registerReceiver(tripUpdatedReceiver,new IntentFilter("trip_updated"));
    }

    public void refreshSelectedSegment() {
        // Uses the service shown on the current pager page and the segment index saved by
        // onSegmentAlertsClick. It needs loadData to have run, so that services and pagerAdapter
        // are set.
        pagerAdapter.refreshSegment(services.get(pager.getCurrentItem()).getUUID(),selectedSegment);
    }
}
