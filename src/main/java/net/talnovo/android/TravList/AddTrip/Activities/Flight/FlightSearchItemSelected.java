/*
 * Shows one chosen flight segment with editable seat, ticket, terminal and gate fields and returns
 * it to the caller on save. The segment arrives in the "flight_segment" extra. readIntentSegment
 * binds it to the segment view, loadData fills the fields, and the save button copies the fields
 * back into the same object and returns it with RESULT_OK under "flight_segment". When the
 * "flight_segment_edit" extra is true, tapping the segment view opens FlightSearchActivity in edit
 * mode to pick a replacement flight. The replacement keeps the old segment's UUID.
 */
package net.talnovo.android.TravList.AddTrip.Activities.Flight;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.UI.FlightSegmentView;

public class FlightSearchItemSelected extends FormActivity {
    private TextView saveButton;
    private FlightSegmentView segmentView;
    /**
     * The segment being shown and edited; it is replaced as a whole when a new flight is picked in
     * edit mode.
     */
    private FlightSegment flightSegment;
    private CustomEditText seatNumberField;
    private CustomEditText ticketNumberField;
    private CustomEditText departureTerminalField;
    private CustomEditText departureGateField;
    private CustomEditText arrivalTerminalField;
    private CustomEditText arrivalGateField;
    /**
     * Taken from the "flight_segment_edit" extra and false when it is absent; it decides whether
     * the segment view gets a click listener.
     */
    private boolean editMode;

    @Override
    public void initViews() {
        this.seatNumberField = this.findViewById(R.id.cet_seat_number);
        this.ticketNumberField = this.findViewById(R.id.cet_ticket_number);
        this.saveButton = this.findViewById(R.id.tv_save_segment);
        this.departureTerminalField = this.findViewById(R.id.cet_departure_terminal);
        this.departureGateField = this.findViewById(R.id.cet_departure_gate);
        this.arrivalTerminalField = this.findViewById(R.id.cet_arrival_terminal);
        this.segmentView = this.findViewById(R.id.fsv_flight_segment);
        this.arrivalGateField = this.findViewById(R.id.cet_arrival_gate);
    }

    @Override
    public void loadData() {
        // Must run first, because every field below reads from flightSegment, which stays null
        // until this sets it.
        this.readIntentSegment();
        this.seatNumberField.setEditTextData(this.flightSegment.getSeatNumber());
        this.ticketNumberField.setEditTextData(this.flightSegment.getTicketNumber());
        this.departureTerminalField.setEditTextData(this.flightSegment.getDepartureTerminal());
        this.departureGateField.setEditTextData(this.flightSegment.getDepartureGate());
        this.arrivalTerminalField.setEditTextData(this.flightSegment.getArrivalTerminal());
        this.arrivalGateField.setEditTextData(this.flightSegment.getArrivalGate());
        this.ticketNumberField.setEditTextData(this.flightSegment.getTicketNumber());
    }

    @Override
    public void setupListeners() {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Fields are copied into the segment before putExtra, so the returned segment
                // carries the edits the user typed.
                FlightSearchItemSelected.this.copyFieldsToSegment();
                intent.putExtra("flight_segment", FlightSearchItemSelected.this.flightSegment);
                FlightSearchItemSelected.this.setResult(RESULT_OK, intent);
                FlightSearchItemSelected.this.finish();
            }
        });
        // Only in edit mode is a click listener set on the segment view here.
        if(this.editMode) {
            this.segmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FlightSearchItemSelected.this, FlightSearchActivity.class);
                    intent.putExtra("flightSegments", FlightSearchItemSelected.this.flightSegment);
                    // With edit true, the results screen returns the picked segment at once
                    // instead of opening this screen again, and FlightSearchActivity forwards it
                    // here under code 10.
                    intent.putExtra("edit", true);
                    FlightSearchItemSelected.this.startActivityForResult(intent, 10);
                }
            });
        }
    }

    // Reads the segment from the intent and shows it.
    private void readIntentSegment() {
        if(this.getIntent() != null) {
            // editMode is read in the same step, and setupListeners later depends on it to attach
            // the segment view listener.
            this.flightSegment = (FlightSegment)this.getIntent().getSerializableExtra("flight_segment");
            this.editMode = this.getIntent().getBooleanExtra("flight_segment_edit", false);
            this.segmentView.bindSegment(this.flightSegment, false, false, this.editMode, false, "outbound");
        }
    }

    // Copies the edited fields back into the segment.
    private void copyFieldsToSegment() {
        // Each field's current text overwrites the matching segment value; the segment object
        // itself is the one placed in the result.
        this.flightSegment.setSeatNumber(this.seatNumberField.getEditTextString());
        this.flightSegment.setTicketNumber(this.ticketNumberField.getEditTextString());
        this.flightSegment.setDepartureTerminal(this.departureTerminalField.getEditTextString());
        this.flightSegment.setDepartureGate(this.departureGateField.getEditTextString());
        this.flightSegment.setArrivalTerminal(this.arrivalTerminalField.getEditTextString());
        this.flightSegment.setArrivalGate(this.arrivalGateField.getEditTextString());
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_flight_result_complition;
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.edit_segment);
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked segment takes over the old UUID, so the replacement keeps the identity of the
        // segment being edited. It is then rebound to the view.
        if(requestCode == 10 && resultCode == RESULT_OK && data != null) {
            FlightSegment s = (FlightSegment)data.getSerializableExtra("flight_segment");
            s.setUUID(this.flightSegment.getUUID());
            this.flightSegment = s;
            this.segmentView.bindSegment(this.flightSegment, false, false, this.editMode, false, "outbound");
        }
    }
}
