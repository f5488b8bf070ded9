package net.talnovo.android.TravList.AddTrip.listeners;

import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.Supplier;

/**
 * A simple interface used to identify supplier changes
 * in each search fragment.
 */
public interface SupplierSearchListener {

    /**
     * Method called once a flight number search is asked for
     * @param supplier Supplier selected from list
     * @param flightNumber Flight number typed in
     * @param date Departure date
     */
    public void onFlightNumberSearch(Supplier supplier, String flightNumber, String date);

    /**
     * Called when an arrivals search at an airport is asked for, with the supplier, date and hour.
     */
    public void onArrivalAirportSearch(Supplier supplier, String date, String hour, Airport airport);

    /**
     * Called when a departures search at an airport is asked for, with the supplier, date and hour.
     */
    public void onDepartureAirportSearch(Supplier supplier, String date,
                                               String hour, Airport airport);

    /**
     * Called once a route is chosen, with the supplier, the date and both end airports.
     */
    public void onRouteSelected(Supplier supplier, String date, Airport departure,
                                              Airport arrival);
}
