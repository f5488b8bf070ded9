/*
 * Lists the flight segments passed in the intent and opens the alert details screen for a segment
 * when its alerts are tapped. loadData reads the "flightSegments" and "tripName" extras, then
 * copies the segments into the adapter and hides the loader. A receiver for the
 * "onFlightAlertsSeen" action is created in loadData, registered in onCreate and unregistered in
 * onDestroy. onDestroy also broadcasts "trip_updated" through the application context. onComplete
 * makes the adapter refresh its rows.
 */
package net.talnovo.android.TravList.FlightAlert.Activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.FlightAlert.adapter.FlightAlertAdapter;
import net.talnovo.android.TravList.FlightAlert.listeners.FlightAlertListener;
import net.talnovo.android.TravList.FlightAlert.presenters.RefreshReceiver;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.FlightAlert;
import net.talnovo.android.TravList.Models.FlightSegment;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.App;

public class FlightAlertActivity extends FormActivity
                                 implements FlightAlertListener {

    /**
     * This receiver is assigned only in loadData, so it must exist before onCreate registers it.
     */
    private RefreshReceiver seenReceiver;

    private Collection<FlightSegment> segments;
    private RecyclerView segmentList;
    private FlightAlertAdapter adapter;
    private CircularProgressView loader;
    private String tripName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on loadData having run inside super.onCreate, since that is the only place
        // seenReceiver is created.
        registerReceiver(seenReceiver, new IntentFilter("onFlightAlertsSeen"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(seenReceiver);

        // This broadcast goes out each time the screen is destroyed, whether or not any alert
        // changed.
        Intent refreshIntent = new Intent();
        refreshIntent.setAction("trip_updated");
        App.getAppContext().sendBroadcast(refreshIntent);
    }

    @Override
    public void initViews() {
        segmentList     = findViewById(R.id.rv_segments_list);
        loader          = findViewById(R.id.cpv_loader);
    }

    @Override
    public void loadData() {
        seenReceiver = new RefreshReceiver();
        // The extras must be read first, because setupSegmentList copies the segments collection.
        readIntentExtras();
        setupSegmentList();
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
        return true;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_new_trips_alerts;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.cm_trips_alerts);
    }

    public void onComplete() {
        adapter.refresh();
    }

    private void setupSegmentList() {
        // Load segments data
        ArrayList<FlightSegment> list = new ArrayList<>();
        // The intent must carry a "flightSegments" collection, because addAll on a null collection
        // throws.
        list.addAll(segments);
        adapter = new FlightAlertAdapter(this, list, tripName);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        segmentList.setLayoutManager(manager);

        segmentList.setAdapter(adapter);
        // The loader is hidden as soon as the adapter is set, because all the data is already in
        // memory.
        loader.setVisibility(View.GONE);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // This is an unchecked cast, so the extra must hold a collection of FlightSegment.
            segments = (Collection<FlightSegment>) getIntent().getSerializableExtra("flightSegments");
            tripName = getIntent().getStringExtra("tripName");
        }
    }

    @Override
    public void onSegmentAlertsClick(Collection<FlightAlert> segmentAlerts, int position, String guid) {
        Intent detailsIntent = new Intent(this, FlightAlertDetails.class);
        // The alerts are copied into an ArrayList so they can travel as a Serializable extra.
        // FlightAlertDetails reads it back under "flightAlerts", together with
        // "flightSegmentGUID".
        ArrayList<FlightAlert> alerts = new ArrayList<>();
        alerts.addAll(segmentAlerts);
        detailsIntent.putExtra("flightAlerts", alerts);
        detailsIntent.putExtra("flightSegmentGUID", guid);
        startActivity(detailsIntent);
    }
}
