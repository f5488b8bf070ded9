/*
 * Runs one of four flight searches, chosen by the "type" extra, and lists the segments found.
 * initViews reads the intent extras, and loadData then starts the background task for that type: 0
 * flight number, 1 departure airport, 2 arrival airport, 3 route. showResults takes the found list
 * and fills a RecyclerView through FlightSegmentAdapter. Picking a segment either returns it at
 * once in edit mode or opens FlightSearchItemSelected. An OK result from that screen is passed
 * straight back to this activity's caller.
 */
package net.talnovo.android.TravList.AddTrip.Activities.Flight;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.adapters.FlightSegmentAdapter;
import net.talnovo.android.TravList.AddTrip.listeners.FlightSegmentListener;
import net.talnovo.android.TravList.AddTrip.tasks.ArrivalAirportSearchTask;
import net.talnovo.android.TravList.AddTrip.tasks.DepartureAirportSearchTask;
import net.talnovo.android.TravList.AddTrip.tasks.FlightNumberSearchTask;
import net.talnovo.android.TravList.AddTrip.tasks.FlightRouteSearchTask;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;

public class FlightSearchListResultsActivity extends FormActivity implements FlightSegmentListener, AccountsDialog.AccountsDialogListener {
    /**
     * Only the flight-number search is kept in a field; the other three tasks are started without
     * one, so onComplete and onNoClicked act on this task alone.
     */
    private FlightNumberSearchTask searchTask;
    private RecyclerView resultsList;
    private String flightNumber;
    private String date;
    private Supplier airline;
    /**
     * 0 unless the "type" extra is set; FlightSearchActivity leaves it out for flight-number
     * searches.
     */
    private int searchType;
    private String hour;
    private Airport departureAirport;
    private Airport arrivalAirport;
    private TextView emptyView;
    private String direction;
    private boolean editMode;

    @Override
    public void initViews() {
        // Extras are read here, before loadData, so startSearch sees them.
        this.readIntentExtras();
        this.resultsList = this.findViewById(R.id.rv_flight_results);
        this.emptyView = this.findViewById(R.id.tv_no_flights_placeholder);
    }

    @Override
    public void loadData() {
        this.startSearch();
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    // Reads the search parameters from the intent.
    private void readIntentExtras() {
        if(this.getIntent() != null) {
            this.direction = this.getIntent().getStringExtra("direction");
            this.flightNumber = this.getIntent().getStringExtra("flightNumber");
            this.airline = (Supplier)this.getIntent().getSerializableExtra("airline");
            this.date = this.getIntent().getStringExtra("date");
            this.searchType = this.getIntent().getIntExtra("type", 0);
            this.hour = this.getIntent().getStringExtra("hour");
            this.departureAirport = (Airport)this.getIntent().getSerializableExtra("departure_airport");
            this.arrivalAirport = (Airport)this.getIntent().getSerializableExtra("arrival_airport");
            this.editMode = this.getIntent().getBooleanExtra("edit", false);
        }

    }

    private void startSearch() {
        ActionCategory category;
        String action;
        String label;
        switch(this.searchType) {
            case 0:
                this.searchTask = new FlightNumberSearchTask(this, this.getString(R.string.searching_flights));
                // The flight-number search uses the airline's UUID as its first task argument,
                // followed by the flight number and the date.
                String id = this.airline.getUUID().toString();
                this.searchTask.execute(new String[]{id, this.flightNumber, this.date});
                category = ActionCategory.UI_ACTION;
                action = "Search by flight";
                label = "Search flights";
                break;
            case 1:
                new DepartureAirportSearchTask(this, this.getString(R.string.searching_flights))
                        .execute(this.airline != null?new String[]{this.airline.getUUID().toString(), this.date, this.hour, this.departureAirport.getUUID().toString()}:new String[]{"", this.date, this.hour, this.departureAirport.getUUID().toString()});
                category = ActionCategory.UI_ACTION;
                action = "Search departure by airport";
                label = "Search departure";
                break;
            case 2:
                new ArrivalAirportSearchTask(this, this.getString(R.string.searching_flights))
                        .execute(this.airline != null?new String[]{this.airline.getUUID().toString(), this.date, this.hour, this.departureAirport.getUUID().toString()}:new String[]{"", this.date, this.hour, this.departureAirport.getUUID().toString()});
                category = ActionCategory.UI_ACTION;
                action = "Search arrival by airport";
                label = "Search arrival";
                break;
            case 3:
                new FlightRouteSearchTask(this, this.getString(R.string.searching_flights))
                        .execute(this.airline != null?new String[]{this.departureAirport.getUUID().toString(), this.arrivalAirport.getUUID().toString(), this.date, this.airline.getUUID().toString()}:new String[]{this.departureAirport.getUUID().toString(), this.arrivalAirport.getUUID().toString(), this.date, ""});
                category = ActionCategory.UI_ACTION;
                action = "Search by route";
                label = "Search flights";
                break;
            default:
                // An unknown type starts no search and logs no event.
                return;
        }

        // Every started search logs one event in the UI action category with the action and label
        // of its type.
        App.trackEvent(((App)this.getApplication()).getTracker(), category.toString(), action, label);
    }

    public void showResults(List<FlightSegment> segments) {
        // Relations are loaded on the list before it is shown, and the adapter receives the same
        // list.
        AppUtils.loadSegmentRelations(segments);
        // A null or empty list shows the placeholder, but the adapter is still set in both cases.
        if(segments != null && segments.size() != 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }

        // A new layout manager and adapter are created on each call, replacing any earlier
        // results.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.resultsList.setLayoutManager(linearLayoutManager);
        FlightSegmentAdapter adapter = new FlightSegmentAdapter(this, segments, this.direction);
        this.resultsList.setAdapter(adapter);
    }

    @Override
    public void onSegmentSelected(FlightSegment segment) {
        Intent intent;
        // In edit mode the segment goes straight back to FlightSearchActivity, which forwards it
        // on. Otherwise the user first completes the seat and gate details.
        if(this.editMode) {
            intent = new Intent();
            intent.putExtra("flight_segment", segment);
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else {
            intent = new Intent(this, FlightSearchItemSelected.class);
            intent.putExtra("flight_segment", segment);
            // Code 10 leads to onActivityResult, which forwards the completed segment.
            this.startActivityForResult(intent, 10);
        }

    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.flight_search_result;
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.select_flight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled result leaves this list open so another flight can be picked.
        if(requestCode == 10 && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data);
            this.finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Two screen views are logged on every resume, including a return from the detail screen.
        App.trackScreen(((App)this.getApplication()).getTracker(), "Search flight");
        App.trackScreen(((App)this.getApplication()).getTracker(), "Search flight results");
    }

    // Cancels the running flight number search.
    @Override
    public void onComplete() {
        // The task is stopped first and then its request; nothing happens when no flight-number
        // search was started.
        if(this.searchTask != null) {
            this.searchTask.cancel(true);
            this.searchTask.cancelRequest();
        }

    }

    // Dismisses the progress dialog of the flight number search.
    @Override
    public void onNoClicked() {
        // Both the task and its dialog are checked, because the other search types leave
        // searchTask null.
        if(this.searchTask != null && this.searchTask.getDialog() != null) {
            this.searchTask.getDialog().dismiss();
        }

    }
}
