/*
 * Collects an airport, a date with an hour and an optional airline, then asks the host activity
 * for a departure or arrival search. It reaches the host by casting getContext() to
 * SupplierSearchListener, ActionListener, ToggleListener and FlagListener. Taps on a field only
 * ask the host to open a picker. The picked values come back through the AirportListener methods,
 * which store them in fields and rewrite the matching CustomEditText, so those callbacks need the
 * views bound in onCreateView. While attached to a FlightSearchActivity, the fragment is
 * registered with it as AirportSearchHost.
 */
package net.talnovo.android.TravList.AddTrip.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSearchActivity;
import net.talnovo.android.TravList.AddTrip.listeners.ActionListener;
import net.talnovo.android.TravList.AddTrip.listeners.AirportListener;
import net.talnovo.android.TravList.AddTrip.listeners.FlagListener;
import net.talnovo.android.TravList.AddTrip.listeners.SupplierSearchListener;
import net.talnovo.android.TravList.AddTrip.listeners.ToggleListener;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.DateUtils;

/**
 * Flight search by airport, date and hour; results go to the host activity through the listener
 * interfaces it casts getContext() to.
 */
public class AirportSearchFragment extends Fragment implements AirportListener {

    CustomEditText airlineEditText;
    CustomEditText dateEditText;
    CustomEditText airportEditText;

    TextView departureButton;
    TextView arrivalButton;

    /**
     * Set only when attached to a FlightSearchActivity, which is cast to this interface; onDetach
     * clears it.
     */
    AirportSearchHost host;

    Airport airport;
    /**
     * Holds only the date part; the hour of a date-time pick is kept apart in time.
     */
    String date;
    Supplier airline;
    /**
     * Start hour from the last date-time pick; both search buttons refuse to search while it is
     * null.
     */
    String time;
    /**
     * End hour shown in the date field, computed as time with one hour added through
     * DateUtils.addHoursToTime.
     */
    String formattedTime;
    String iataCode;


    public interface AirportSearchHost {
        void register(AirportSearchFragment fragment);
        void unregister(AirportSearchFragment fragment);
    }

    /**
     * Stores the initial values under the keys that readArguments reads back; any of them may be
     * null.
     */
    public static AirportSearchFragment newInstance(Airport airport,
                                                    String date,
                                                    Supplier airline,
                                                    String iataCode) {
        AirportSearchFragment fragment = new AirportSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedAirport", airport);
        bundle.putString("date", date);
        bundle.putSerializable("airline", airline);
        bundle.putString("iataCode", iataCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(View view) {
        airlineEditText = view.findViewById(R.id.cet_airline);
        dateEditText = view.findViewById(R.id.cet_date);
        airportEditText = view.findViewById(R.id.cet_airport);
        departureButton = view.findViewById(R.id.btn_search_departure);
        arrivalButton = view.findViewById(R.id.btn_search_arrival);
    }

    /**
     * Runs after bindViews, since readArguments and the airport name both write to the bound
     * fields.
     */
    private void populateFields() {
        readArguments();
        airportEditText.setEditTextData(airport != null ? airport.getName() : null);
    }

    private void setupClickListeners() {
        departureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The non-short-circuit & runs both validations, so both empty fields show their
                // errors at once. With both filled, a date picked without an hour leaves time
                // null, and the hour-not-set error is shown instead of searching.
                if (airportEditText.validateNotEmpty() & dateEditText.validateNotEmpty()) {
                    if(time == null) {
                        dateEditText.setError(getString(R.string.hour_not_set));
                    } else {
                        ((SupplierSearchListener)getContext()).onDepartureAirportSearch(airline, date, time, airport);
                    }
                }
            }
        });
        arrivalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks as the departure button; only the host method that receives the
                // search differs.
                if (airportEditText.validateNotEmpty() & dateEditText.validateNotEmpty()) {
                    if(time == null) {
                        dateEditText.setError(getString(R.string.hour_not_set));
                    } else {
                        ((SupplierSearchListener) getContext()).onArrivalAirportSearch(airline, date, time, airport);
                    }
                }
            }
        });
        airlineEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionListener)getContext()).onAirlineClicked();
            }
        });
        // Tapping the field's icon clears the airline, so later searches pass a null airline.
        airlineEditText.getmIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                airline = null;
                airlineEditText.setEditTextData(null);
            }
        });
        airportEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ToggleListener)getContext()).onAirportFieldClicked(true);
            }
        });
        // Passes false, while the flight-number and route screens pass true; only this fragment's
        // onDateSelected reads an hour after a comma.
        dateEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FlagListener)getContext()).onDateFieldClicked(false);
            }
        });
    }

    /**
     * A null bundle leaves every field as it was, which is null on first creation.
     */
    private void readArguments() {
        if (getArguments() != null) {
            airport = (Airport)getArguments().getSerializable("selectedAirport");
            date = getArguments().getString("date");
            airline = (Supplier)getArguments().getSerializable("airline");
            iataCode = getArguments().getString("iataCode");
            // The stored date is shown only up to its first space; a date without a space is shown
            // as it is.
            if( date != null ) {
                dateEditText.setEditTextData(
                        date.contains(" ") ? date.substring(0, date.indexOf(" ")) : date
                );
            }
            if (airline != null) {
                airlineEditText.setEditTextData(airline.getName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_by_airport, container, false);
        bindViews(view);
        populateFields();
        setupClickListeners();
        return view;
    }

    /**
     * Only a FlightSearchActivity becomes host; any other context leaves host null, and onDetach
     * then skips unregister.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FlightSearchActivity) {
            host = (AirportSearchHost) context;
            host.register(this);
        }
    }
        /**
         * Stores the picked airport and shows its name; the airport must be non-null because
         * getName() is called on it.
         */
        @Override
        public void onAirportSelected(Airport airport) {
            this.airport = airport;
            airportEditText.setEditTextData(airport.getName());
        }

    /**
     * Replaces the airline with the picked supplier and shows its name; the view must already be
     * bound.
     */
    @Override
    public void onSupplierSelected(Supplier airline) {
        this.airline = airline;
        airlineEditText.setEditTextData(this.airline.getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A value with a comma, such as "D,T", is split into the date D and the hour T. The hour plus
     * one gives the end of the shown range, and the field shows the formatted date followed by the
     * from and to hours. A value without a comma is the date alone, and time keeps whatever it
     * held before.
     */
    @Override
    public void onDateSelected(String date) {
        //check if this is the DateTime picker
        String[] dateTime = date.split(",");
        boolean dateTimeLength = dateTime.length > 1;
        //It is DateTime timePick
        if (dateTimeLength) {
            this.date = dateTime[0];
            time = dateTime[1];
            if (time != null) {
                formattedTime = DateUtils.addHoursToTime(time, 1);
            }
            // If addHoursToTime yields null, the method returns before the field is updated,
            // though this.date and time are already set.
            if (time == null || formattedTime == null) {
                return;
            }
            // Reassigns only the parameter, as display text; this.date keeps the bare date part
            // that the searches send.
            date = DateUtils.formatDateIso(date) + ", " + getString(R.string.time_picker_from) + " " + time + " " +
                    getString(R.string.time_picker_to) + " " + formattedTime;
            dateEditText.setEditTextData(date);
        } else {
            //It is Datepicker without adding time
            this.date = date;
            dateEditText.setEditTextData(DateUtils.formatDateIso(date));
        }

    }

    /**
     * Ignored; this screen has a single airport, which is set through onAirportSelected.
     */
    @Override
    public void onAirportChanged(Airport airport) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (host != null) host.unregister(this);
        host = null;
    }
}
