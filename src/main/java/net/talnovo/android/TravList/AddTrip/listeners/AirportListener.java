package net.talnovo.android.TravList.AddTrip.listeners;

import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.Supplier;

/**
 * A simple interface used to identify airport text changes.
 */
public interface AirportListener {

    /**
     * Method called once new information is sent
     * @param airport Airport selected from list
     */
    public void onAirportSelected(Airport airport);

    /**
     * Method called once new information is sent
     * @param supplier Supplier selected from list
     */
    public void onSupplierSelected(Supplier supplier);

    /**
     * Method called once new date is sent
     * @param date Date selected
     */
    public void onDateSelected(String date);

    /**
     * Method called once the airport is changed.
     * @param airport The airport.
     */
    public void onAirportChanged(Airport airport);
}
