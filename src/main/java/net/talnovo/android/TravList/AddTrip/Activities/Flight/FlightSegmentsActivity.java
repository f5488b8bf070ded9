package net.talnovo.android.TravList.AddTrip.Activities.Flight;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.adapters.SegmentListAdapter;
import net.talnovo.android.TravList.AddTrip.listeners.SegmentListener;
import net.talnovo.android.TravList.AddTrip.listeners.TextListener;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.UI.TripOptionsSheet;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;

/**
 * Lists the segments of a flight service, new or being edited, with SegmentListAdapter: the header
 * switches the direction, an empty row or the footer runs a flight search for that place, a filled
 * row opens its details, and Save stores the service with its segments.
 * Extras: "trip"; "tripService" and "edit" when editing; "flightSegments" (null entries are empty
 * rows); "direction" for a new flight; "add_search" to start the search for a new segment at once.
 */
public class FlightSegmentsActivity extends FormActivity implements SegmentListener, TextListener,
        TripOptionsSheet.TripOptionsSheetListener {

    private RecyclerView segmentsList;
    private TextView saveButton;
    private SegmentListAdapter adapter;
    private TripOptionsSheet directionSheet;

    private Trip trip;
    private TripService tripService;
    private Account account;
    private ArrayList<FlightSegment> segments;
    // Segments taken out of the list; on save they are marked deleted in the database.
    private ArrayList<FlightSegment> removedSegments = new ArrayList<>();
    private String direction;
    private boolean editMode;
    private boolean addSearch;
    // List index that the running search or details screen fills; the size of the list adds.
    private int selectedIndex;

    /**
     * Called from initViews, so segments and direction are set before loadData builds the adapter.
     * A missing list becomes empty, and a missing direction falls back to the edited service's own
     * direction, then to "outbound".
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            trip = (Trip) getIntent().getSerializableExtra("trip");
            tripService = (TripService) getIntent().getSerializableExtra("tripService");
            // Null entries are kept as they are; each one shows as an empty row to be filled by a
            // search.
            segments = (ArrayList<FlightSegment>) getIntent().getSerializableExtra("flightSegments");
            direction = getIntent().getStringExtra("direction");
            editMode = getIntent().getBooleanExtra("edit", false);
            addSearch = getIntent().getBooleanExtra("add_search", false);
        }
        if (segments == null) {
            segments = new ArrayList<>();
        }
        // An edited service keeps its own direction.
        if (direction == null && tripService != null) {
            direction = tripService.getDirection();
        }
        if (direction == null) {
            direction = "outbound";
        }
    }

    @Override
    public void initViews() {
        readIntentExtras();
        segmentsList = findViewById(R.id.rv_segments);
        saveButton = findViewById(R.id.ll_save);
    }

    @Override
    public void loadData() {
        account = DatabaseHelper.getInstance().getPrimaryAccount();
        // Segments passed in may carry only the guids of their airports and airline.
        AppUtils.loadSegmentRelations(segments);
        segmentsList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SegmentListAdapter(this, segments, direction);
        segmentsList.setAdapter(adapter);
        if (addSearch) {
            // An index equal to the size with no segment is the footer case, so the search result
            // is appended.
            onSegmentClicked(segments.size(), null);
        }
    }

    @Override
    public void setupListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFlight();
                App.trackEvent(((App) getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(), "Save", "");
            }
        });
    }

    /**
     * An empty row (or the footer, whose index is past the list) starts a flight search; a filled
     * row opens its details for editing. Both return the segment under "flight_segment".
     */
    @Override
    public void onSegmentClicked(int index, FlightSegment segment) {
        selectedIndex = index;
        Intent intent;
        if (segment == null) {
            intent = new Intent(this, FlightSearchActivity.class);
        } else {
            intent = new Intent(this, FlightSearchItemSelected.class);
            intent.putExtra("flight_segment", segment);
            intent.putExtra("flight_segment_edit", true);
        }
        // Both the search and the details screen answer on request code 10, which onActivityResult
        // checks.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onSegmentRemoved(int index) {
        // Later rows move up one index. An empty row is dropped without being recorded, because it
        // never had a stored row.
        FlightSegment removed = segments.remove(index);
        if (removed != null) {
            removedSegments.add(removed);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The header row was tapped: the direction is chosen in a sheet without a trip, which shows the
     * departure / return / cancel options.
     */
    @Override
    public void onDirectionClicked(String text) {
        directionSheet = TripOptionsSheet.newInstance(null, R.layout.flight_direction_sheet_layout);
        directionSheet.show(getSupportFragmentManager(), "flight_direction");
    }

    @Override
    public void onOptionSelected(int option) {
        // Option 2 (cancel) keeps the current direction but still closes the sheet.
        if (option == 0) {
            direction = "outbound";
        } else if (option == 1) {
            direction = "inbound";
        }
        adapter.setDirection(direction);
        // setDirection refreshes every row, the header included.
        adapter.notifyItemChanged(0);
        if (directionSheet != null) {
            directionSheet.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen, or a result without a segment, leaves the list as it was.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            FlightSegment segment = (FlightSegment) data.getSerializableExtra("flight_segment");
            if (segment == null) {
                return;
            }
            // An index inside the list replaces that row, whether it was empty or being edited;
            // the footer index, equal to the size, appends.
            if (selectedIndex < segments.size()) {
                segments.set(selectedIndex, segment);
            } else {
                segments.add(segment);
            }
            // Relations are loaded again for the whole list so the new segment shows its airports
            // and airline.
            AppUtils.loadSegmentRelations(segments);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The service spans from the earliest departure to the latest arrival of its segments; empty
     * rows are left out. Dates are "yyyy-MM-dd HH:mm:ss" strings, so they compare as text.
     */
    private void saveFlight() {
        ArrayList<FlightSegment> filled = new ArrayList<>();
        String start = null;
        String end = null;
        // The dates have a fixed width and go from year down to second, so text order is time
        // order. A null date never widens the range, and if every segment lacks one, start or end
        // stays null.
        for (FlightSegment segment : segments) {
            if (segment == null) {
                continue;
            }
            filled.add(segment);
            String departure = segment.getDepartureDate();
            String arrival = segment.getArrivalDate();
            if (departure != null && (start == null || departure.compareTo(start) < 0)) {
                start = departure;
            }
            if (arrival != null && (end == null || arrival.compareTo(end) > 0)) {
                end = arrival;
            }
        }
        // With only empty rows nothing is written, removals included, and the screen stays open.
        if (filled.size() == 0) {
            Toast.makeText(this, getString(R.string.tripdetails_no_segments), Toast.LENGTH_SHORT).show();
            return;
        }

        if (tripService == null) {
            tripService = new TripService();
            // The segments name their service by guid, so it is set before they are saved.
            tripService.setUUID(UUID.randomUUID());
        }
        // An edited service keeps its creation time; only updated_at moves forward.
        if (tripService.getCreatedAt() == 0) {
            tripService.setCreatedAt(DateUtils.getUptimeSeconds());
        }
        tripService.setUpdatedAt(DateUtils.getUptimeSeconds());
        tripService.setType("flight");
        tripService.setFlightDirection(direction);
        // Requires the "trip" extra and a primary account; a null for either throws here, before
        // anything is stored.
        tripService.setTripGUID(trip.getGUID().toString());
        tripService.setAccountGUID(account.getGUID().toString());
        tripService.setManual(true);
        tripService.setStartDate(start);
        tripService.setEndDate(end);

        // Only filled rows reach the database, and each one is tied to the service both by guid
        // and by object.
        for (FlightSegment segment : filled) {
            segment.setServiceGUID(tripService.getUUID().toString());
            segment.setTripService(tripService);
            if (segment.getCreatedAt() == 0) {
                segment.setCreatedAt(DateUtils.getUptimeSeconds());
            }
            segment.setUpdatedAt(DateUtils.getUptimeSeconds());
        }
        DatabaseHelper.getInstance().saveTripServiceWithSegments(tripService, filled);
        // Removals are written only after the service and its segments are saved, and only when
        // the save got this far.
        markRemovedSegmentsDeleted();
        AppUtils.updateTripRange(trip, tripService, null);
        finish();
    }

    /**
     * Soft delete, as for services: the rows stay with deleted set and a new updated_at, so the
     * next sync sends the removal. A removed segment that was never saved matches no row.
     */
    private void markRemovedSegmentsDeleted() {
        for (FlightSegment segment : removedSegments) {
            if (segment.getUUID() == null) {
                continue;
            }
            try {
                UpdateBuilder<FlightSegment, UUID> updateBuilder = DatabaseHelper.getInstance().getFlightSegmentDao().updateBuilder();
                updateBuilder.where().eq("guid", segment.getUUID());
                updateBuilder.updateColumnValue("deleted", true);
                updateBuilder.updateColumnValue("updated_at", DateUtils.getUptimeSeconds());
                // While SyncService.isSyncing is set, the row is also flagged in updatedWhileSync.
                if (SyncService.isSyncing) {
                    updateBuilder.updateColumnValue("updatedWhileSync", 1);
                }
                updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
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
        return R.layout.flight_segments_layout;
    }

    @Override
    public String getTitleText() {
        // The title and the tracked screen name both follow the "edit" extra.
        return getString(editMode ? R.string.tripdetails_edit_flight : R.string.tripdetails_add_flight);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.trackScreen(((App) getApplication()).getTracker(), editMode ? "Edit flight" : "Add flight");
    }
}
