package net.talnovo.android.TravList.AddTrip.listeners;

import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.Supplier;

/**
 * A simple interface used to identify supplier changes
 * in each search fragment.
 */
public interface SupplierSearchListener {

    /**
     * Method called once new information is sent
     * @param supplier Supplier selected from list
     * @param date Date if applies (optional)
     * @param arrival Arrival date (optional)
     */
    public void onSupplierSelected(Supplier supplier, String date, String arrival);

    /**
     * Called when the airport tied to a supplier changes; date and arrival are passed through with
     * it.
     */
    public void onSupplierAirportChanged(Supplier supplier, String date, String arrival, Airport airport);

    /**
     * Called once supplier, dates and airport are all chosen together.
     */
    public void onSupplierDatesAirportSelected(Supplier supplier, String suppliers,
                                               String dates, Airport airport);

    /**
     * Called once a route is chosen, with the supplier, the date and both end airports.
     */
    public void onRouteSelected(Supplier supplier, String date, Airport departure,
                                              Airport arrival);
}
