/*
 * Collects a departure airport, an arrival airport, a date and an optional airline. Once the three
 * required fields are filled, it passes a route search to the host activity through
 * SupplierSearchListener. Taps on a field ask the host, cast to ActionListener, ToggleListener or
 * FlagListener, to open a picker. Results come back through onAirportSelected for departure,
 * onAirportChanged for arrival, onSupplierSelected and onDateSelected, each storing the value and
 * updating its field. Initial values come from the arguments bundle, and the fragment is
 * registered as RouteSearchHost with a FlightSearchActivity while attached.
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

public class RouteSearchFragment extends Fragment implements AirportListener {

    CustomEditText airlineRouteEditText;
    CustomEditText dateEditText;
    CustomEditText departureEditText;
    CustomEditText arrivalEditText;
    TextView searchButton;

    RouteSearchHost host;

    Airport departureAirport;
    Airport arrivalAirport;
    String date;
    /**
     * Airline name taken from the arguments; onCreateView shows it in the airline field.
     */
    String routeText;
    Supplier airline;
    String iataCode;


    public interface RouteSearchHost {
        void register(RouteSearchFragment fragment);
        void unregister(RouteSearchFragment fragment);
    }

    /**
     * The two airport keys here must match the ones readArguments reads back; any value may be
     * null.
     */
    public static RouteSearchFragment newInstance(Airport departureAirport,
                                                  Airport arrivalAirport,
                                                  String date,
                                                  Supplier airline,
                                                  String iataCode) {
        RouteSearchFragment fragment = new RouteSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mdepartureAirport", departureAirport);
        bundle.putSerializable("mArrivalAirport", arrivalAirport);
        bundle.putString("date", date);
        bundle.putSerializable("airline", airline);
        bundle.putString("iataCode", iataCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(View view) {
        airlineRouteEditText = view.findViewById(R.id.cet_airline_route);
        dateEditText = view.findViewById(R.id.cet_date);
        searchButton = view.findViewById(R.id.btn_search);
        departureEditText = view.findViewById(R.id.cet_departure_airport);
        arrivalEditText = view.findViewById(R.id.cet_arrival_airport);
    }

    private void populateFields() {
        readArguments();
        if (departureAirport != null) departureEditText.setEditTextData(departureAirport.getName());
    }

    private void setupClickListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The & evaluates all three validations, so every empty field is marked; the
                // airline may still be null in the search.
                if (departureEditText.validateNotEmpty() & arrivalEditText.validateNotEmpty()
                        & dateEditText.validateNotEmpty()) {
                    ((SupplierSearchListener)getContext()).onRouteSelected(airline, date, departureAirport, arrivalAirport);
                }
            }
        });
        airlineRouteEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionListener)getContext()).onAirlineClicked();
            }
        });
        // The departure field passes true and the arrival field false. In this fragment,
        // onAirportSelected fills the departure airport and onAirportChanged fills the arrival
        // one.
        departureEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ToggleListener)getContext()).onAirportFieldClicked(true);
            }
        });
        arrivalEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ToggleListener)getContext()).onAirportFieldClicked(false);
            }
        });
        // Clearing the airline through the icon makes later searches send a null airline.
        airlineRouteEditText.getmIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                airlineRouteEditText.setEditTextData(null);
                airline = null;
            }
        });
        // Passes true; onDateSelected then keeps only the part before a comma.
        dateEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FlagListener)getContext()).onDateFieldClicked(true);
            }
        });
    }

    /**
     * Only the arrival name is shown here; populateFields shows the departure, and onCreateView
     * shows the date and the airline name.
     */
    private void readArguments() {
        if(getArguments() != null) {
            departureAirport = (Airport)getArguments().getSerializable("mdepartureAirport");
            arrivalAirport = (Airport)getArguments().getSerializable("mArrivalAirport");
            date = getArguments().getString("date");
            // A date longer than 14 characters is cut at its first space: a 16-character value
            // with its space at index 10 keeps 10 characters. Shorter values are kept whole.
            if( date != null && date.length() > 14) {
                date = date.substring(0, date.indexOf(" "));
            }
            airline = (Supplier) getArguments().getSerializable("airline");
            if (airline != null) routeText = airline.getName();
            iataCode = getArguments().getString("iataCode");
            if(arrivalAirport != null) {
                arrivalEditText.setEditTextData(arrivalAirport.getName());
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_by_route, container, false);
        bindViews(view);
        populateFields();
        setupClickListeners();
        // Sets the fields after populateFields so they show the trimmed date and the airline
        // argument's name.
        dateEditText.setEditTextData(date);
        airlineRouteEditText.setEditTextData(routeText);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FlightSearchActivity becomes host; otherwise host stays null and onDetach skips
        // unregister.
        if (context instanceof FlightSearchActivity) {
            host = (RouteSearchHost) context;
            host.register(this);
        }
    }

    /**
     * Empty override; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * The airport must be non-null and the view already bound, since its name is written to the
     * departure field.
     */
    @Override
    public void onAirportSelected(Airport airport) {
        departureAirport = airport;
        departureEditText.setEditTextData(airport.getName());
    }

    @Override
    public void onSupplierSelected(Supplier airline) {
        this.airline = airline;
        airlineRouteEditText.setEditTextData(this.airline.getName());
    }

    /**
     * A value longer than 14 characters keeps only the text before its first comma, and shorter
     * values are kept whole. The stored value goes into the search, while the field shows it
     * formatted through DateUtils.formatDateIso.
     */
    @Override
    public void onDateSelected(String date) {
        if (date != null && date.length() > 14) {
            date = date.substring(0, date.indexOf(","));
            this.date = new String(date);
        } else {
            this.date = new String(date);
        }
        dateEditText.setEditTextData(DateUtils.formatDateIso(date));
    }

    /**
     * Sets the arrival airport, the counterpart of onAirportSelected, and shows its name; the
     * airport must be non-null.
     */
    @Override
    public void onAirportChanged(Airport airport) {
        arrivalAirport = airport;
        arrivalEditText.setEditTextData(airport.getName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (host != null) host.unregister(this);
        host = null;
    }
}
