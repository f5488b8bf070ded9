/*
 * Collects an airline, a flight number and a date, and passes them to the host's
 * onFlightNumberSearch through SupplierSearchListener once all three fields are filled. Taps on
 * the airline and date fields ask the host, cast to ActionListener or FlagListener, to open
 * pickers. Their results come back through onSupplierSelected and onDateSelected. While attached
 * to a FlightSearchActivity, the fragment is registered as FlightSearchHost, and airport callbacks
 * are ignored.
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
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.Supplier;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.DateUtils;

public class FlightNumberSearchFragment extends Fragment implements AirportListener {

    CustomEditText flightNumberEditText;
    CustomEditText airlineEditText;
    CustomEditText dateEditText;
    TextView searchButton;

    FlightSearchHost host;

    String date;
    Supplier airline;
    String iataCode;


    public interface FlightSearchHost {
        void register(FlightNumberSearchFragment fragment);
        void unregister(FlightNumberSearchFragment fragment);
    }

    /**
     * Stores the values under the keys that readArguments reads; the airline goes in as a
     * serializable Supplier.
     */
    public static FlightNumberSearchFragment newInstance(Supplier airline, String iataCode, String date,String flightNumber) {
        FlightNumberSearchFragment fragment = new FlightNumberSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("airline", airline);
        bundle.putString("date", date);
        bundle.putString("flightNumber", flightNumber);
        bundle.putString("iataCode", iataCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(View view) {
        airlineEditText = view.findViewById(R.id.cet_airline);
        dateEditText = view.findViewById(R.id.cet_date);
        searchButton = view.findViewById(R.id.btn_search);
        flightNumberEditText = view.findViewById(R.id.cet_flight_number);
    }

    private void populateFields() {
        readArguments();
    }

    private void setupClickListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The & runs all three validations, so each empty field is marked. The search
                // sends the stored date field, not the formatted text shown in the date field.
                if (airlineEditText.validateNotEmpty() & flightNumberEditText.validateNotEmpty()
                        & dateEditText.validateNotEmpty()) {
                        ((SupplierSearchListener)getContext()).onFlightNumberSearch(airline,
                                flightNumberEditText.getEditTextString(), date);
                }
            }
        });
        airlineEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionListener)getContext()).onAirlineClicked();
            }
        });
        // Passes true, unlike the airport-search screen's false; onDateSelected here keeps only
        // the part before a comma.
        dateEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FlagListener)getContext()).onDateFieldClicked(true);
            }
        });
    }

    /**
     * Must run after bindViews, since it writes to all three fields.
     */
    private void readArguments() {
        if(getArguments() != null) {
            String dateFlag = getArguments().getString("date");
            // Only a value longer than 14 characters is cut at its first space: a 16-character
            // value with its space at index 10 keeps its first 10 characters. A shorter value
            // leaves date as it was, null on first creation, so the field shows that.
            if(dateFlag != null && dateFlag.length() > 14) {
                date = dateFlag.substring(0, dateFlag.indexOf(" "));
            }
            dateEditText.setEditTextData(date);
            airline = (Supplier)getArguments().getSerializable("airline");
            if(airline != null) {
                airlineEditText.setEditTextData(airline.getName());
            }
            // The flight number is shown but not stored in a field; the search reads it back from
            // the view.
            flightNumberEditText.setEditTextData(getArguments().getString("flightNumber"));
            iataCode = getArguments().getString("iataCode");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_by_flight, container, false);
        bindViews(view);
        populateFields();
        setupClickListeners();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FlightSearchActivity becomes host; otherwise host stays null and onDetach skips
        // unregister.
        if (context instanceof FlightSearchActivity) {
            host = (FlightSearchHost) context;
            host.register(this);
        }
    }

    /**
     * This screen has no airport field, so airport picks are ignored.
     */
    @Override
    public void onAirportSelected(Airport airport) {

    }

    /**
     * Called with the picked airline; the value must be non-null and the view already bound.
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
     * A value longer than 14 characters keeps only the text before its first comma, and a shorter
     * one is kept whole. The stored value is what the search sends, while the field shows it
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
