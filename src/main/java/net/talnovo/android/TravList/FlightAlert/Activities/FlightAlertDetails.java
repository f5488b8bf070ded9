/*
 * Shows the alerts of one flight segment, passed in the intent, and titles the screen with the
 * segment's route. loadData reads the "flightAlerts" and "flightSegmentGUID" extras and sets the
 * toolbar at once, building the title from the segment and its airports in the database. It then
 * fills the list. After super.onCreate, the first alert's segment guid is passed to
 * markFlightAlertsSeen, and a receiver for "onFlightAlertsSeen" is registered; onDestroy
 * unregisters it. onComplete reloads the alerts from the database into the adapter.
 */
package net.talnovo.android.TravList.FlightAlert.Activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.FlightAlert.adapter.FlightAlertDetailsAdapter;
import net.talnovo.android.TravList.FlightAlert.presenters.RefreshReceiver;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;

public class FlightAlertDetails extends FormActivity {

    private Collection<FlightAlert> alerts;

    private RecyclerView alertList;
    private FlightAlertDetailsAdapter adapter;
    private String segmentGuid;
    private RefreshReceiver seenReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs loadData to have filled alerts during super.onCreate, with at least one
        // alert, because next() takes the first one.
        DatabaseHelper.getInstance().markFlightAlertsSeen(alerts.iterator().next().getSegmentGuid());
        registerReceiver(seenReceiver, new IntentFilter("onFlightAlertsSeen"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(seenReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initViews() {
        alertList       = findViewById(R.id.rv_alerts);
    }

    @Override
    public void loadData() {
        seenReceiver = new RefreshReceiver();
        readIntentExtras();
        setupAlertList();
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
        return R.layout.fragment_new_statuses_listing;
    }

    @Override
    public String getTitleText() {
        // The title is rebuilt on each call, which means a fresh database lookup every time.
        return buildSubtitle();
    }

    public void onComplete() {
        // Only the first alert is checked. Its segment guid is used to reload every alert of that
        // segment, and the result replaces the current collection.
        FlightAlert alert = alerts.iterator().next();
        if (alert != null) {
            Collection<FlightAlert> updatedAlerts = DatabaseHelper.getInstance().
                    getFlightAlertsBySegment(alert.getSegmentGuid());
            alerts = updatedAlerts;
        }
        // The adapter gets the reloaded alerts, or the old collection when the first alert was
        // null.
        adapter.setAlerts(alerts);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            alerts = (Collection<FlightAlert>) getIntent().getSerializableExtra("flightAlerts");
            segmentGuid = getIntent().getStringExtra("flightSegmentGUID");
            // The toolbar is set here, right after segmentGuid is read, because the title depends
            // on it.
            configureToolbar();
        }
    }

    private void setupAlertList() {
        adapter = new FlightAlertDetailsAdapter(alerts);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        alertList.setLayoutManager(manager);
        alertList.setAdapter(adapter);
    }

    // "DEP - ARR" airport codes of the segment, or null when they are unknown
    private String buildSubtitle() {
        if (segmentGuid != null) {
            // UUID.fromString throws IllegalArgumentException when the string is not a well-formed
            // UUID.
            List<FlightSegment> segments = DatabaseHelper.getInstance().getSegmentByGuid(UUID.fromString(segmentGuid));
            FlightSegment segment;
            Airport deAirport, arAirport;
            if (segments!= null && segments.size() != 0) {
                // Only the first matching segment is used.
                segment = segments.get(0);
                deAirport = segment.getDepartureAirport();
                arAirport = segment.getArrivalAirport();
                if (arAirport != null && deAirport != null) {
                        try {
                            // refresh reloads each airport's fields from the database, so the
                            // codes read below are current.
                            DatabaseHelper.getInstance().getAirportDao().refresh(arAirport);
                            DatabaseHelper.getInstance().getAirportDao().refresh(deAirport);
                            // For example, codes "AAA" and "BBB" give "AAA - BBB"; if either code
                            // is null, the method falls through and returns null.
                            if (deAirport.getCode() != null && arAirport.getCode() != null)
                                return deAirport.getCode() + " - " + arAirport.getCode();
                        } catch (SQLException e) {
                            // A database error is only printed, and the title becomes null.
                            e.printStackTrace();
                        }
                }
            }
        }
        return null;
    }

    private void configureToolbar() {
        ActionBar actionBar;
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Home-as-up follows showHomeButton, which returns true on this screen.
            actionBar.setDisplayHomeAsUpEnabled(showHomeButton());
            actionBar.setTitle(getTitleText());
        }
    }
}
