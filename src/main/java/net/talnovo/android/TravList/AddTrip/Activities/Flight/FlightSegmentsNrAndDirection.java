/*
 * Collects two choices: a direction string, "outbound" or "inbound", and a segment count that
 * never falls below one. Both are plain fields. The click listeners change them and call
 * showDirection or showSegmentsNr to redraw. The direction row opens a sheet whose choice comes
 * back through onOptionSelected. Continue reads both fields at the moment of the tap.
 */
package net.talnovo.android.TravList.AddTrip.Activities.Flight;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.UI.TripOptionsSheet;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 * First step of adding a flight to a trip: the flight's direction (departure or return, picked in
 * a TripOptionsSheet) and its number of segments. Continue opens FlightSegmentsActivity with that
 * many empty segment rows, each to be filled by a flight search.
 */
public class FlightSegmentsNrAndDirection extends FormActivity implements TripOptionsSheet.TripOptionsSheetListener {
    /**
     * Only forwarded to the next screen. If the intent has no "trip" extra, it stays null and is
     * passed on as null.
     */
    private Trip trip;
    /**
     * These defaults mean loadData first shows a departure flight with one segment, before the
     * user touches anything.
     */
    private String direction = "outbound";
    private int segmentsNr = 1;

    private RelativeLayout directionLayout;
    private ImageView directionIcon;
    private TextView directionText;
    private TextView minusButton;
    private TextView plusButton;
    private TextView segmentsNrText;
    private TextView continueButton;
    private TripOptionsSheet directionSheet;

    @Override
    public void initViews() {
        if (getIntent() != null) {
            trip = (Trip) getIntent().getSerializableExtra("trip");
        }
        directionLayout = findViewById(R.id.rl_flight_direction);
        directionIcon = findViewById(R.id.iv_direction);
        directionText = findViewById(R.id.tv_direction);
        minusButton = findViewById(R.id.tv_segments_minus);
        plusButton = findViewById(R.id.tv_segments_plus);
        segmentsNrText = findViewById(R.id.tv_segments_nr);
        continueButton = findViewById(R.id.tv_continue);
    }

    @Override
    public void loadData() {
        showDirection();
        showSegmentsNr();
    }

    @Override
    public void setupListeners() {
        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a trip the sheet shows the departure / return / cancel options.
                directionSheet = TripOptionsSheet.newInstance(null, R.layout.flight_direction_sheet_layout);
                directionSheet.show(getSupportFragmentManager(), "flight_direction");
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound on the count: at 1, a tap on minus changes nothing. Plus has no
                // upper bound.
                if (segmentsNr > 1) {
                    segmentsNr--;
                    showSegmentsNr();
                }
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                segmentsNr++;
                showSegmentsNr();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One empty (null) row per segment; FlightSegmentsActivity fills them by search.
                ArrayList<FlightSegment> segments = new ArrayList<>();
                // For example, a count of 3 sends the list [null, null, null].
                for (int i = 0; i < segmentsNr; i++) {
                    segments.add(null);
                }
                Intent intent = new Intent(FlightSegmentsNrAndDirection.this, FlightSegmentsActivity.class);
                intent.putExtra("trip", trip);
                intent.putExtra("direction", direction);
                intent.putExtra("flightSegments", segments);
                startActivity(intent);
                // Closing this step means Back on the segment list skips past it.
                finish();
            }
        });
    }

    private void showDirection() {
        // Any value other than "outbound" shows the return icon and label.
        if (direction.equals("outbound")) {
            directionIcon.setImageResource(R.drawable.ic_plane);
            directionText.setText(getString(R.string.departure));
        } else {
            directionIcon.setImageResource(R.drawable.ic_flight_back);
            directionText.setText(getString(R.string.return_flight));
        }
    }

    private void showSegmentsNr() {
        segmentsNrText.setText(AppUtils.formatNumber(segmentsNr));
    }

    /**
     * 0 departure, 1 return, 2 cancel, as TripOptionsSheet sends them.
     */
    @Override
    public void onOptionSelected(int option) {
        // Option 2 (cancel) keeps the current direction, but the view is still redrawn and the
        // sheet dismissed.
        if (option == 0) {
            direction = "outbound";
        } else if (option == 1) {
            direction = "inbound";
        }
        showDirection();
        if (directionSheet != null) {
            directionSheet.dismiss();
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
        return R.layout.flight_segments_nr_direction_layout;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.tripdetails_add_flight);
    }
}
