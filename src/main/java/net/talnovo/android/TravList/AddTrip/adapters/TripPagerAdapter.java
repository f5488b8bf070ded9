/*
 * Supplies the three pages of a flight search pager: by flight number, by airport and by route, in
 * that order. When the segment being edited has a supplier, each page is prefilled with the
 * supplier, its code, the departure time and that page's own segment fields. Otherwise the page
 * gets only the airport given to the constructor, or nothing at all on the flight-number page.
 * FragmentStatePagerAdapter calls getItem when a page needs a fragment, and titles gives the tab
 * labels by position.
 */
package net.talnovo.android.TravList.AddTrip.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import net.talnovo.android.TravList.AddTrip.fragments.AirportSearchFragment;
import net.talnovo.android.TravList.AddTrip.fragments.FlightNumberSearchFragment;
import net.talnovo.android.TravList.AddTrip.fragments.RouteSearchFragment;
import net.talnovo.android.TravList.Models.Airport;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Supplier;

public class TripPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fixed page count; titles needs at least three entries, or getPageTitle throws
     * ArrayIndexOutOfBoundsException.
     */
    final int pageCount = 3;
    private String[] titles;
    private Airport airport;
    private FlightSegment flightSegment;

    public TripPagerAdapter(FragmentManager fm, String[] titles, Airport airport, FlightSegment segment) {
        super(fm);
        this.titles = titles;
        this.airport = airport;
        this.flightSegment = segment;
    }

    private FlightNumberSearchFragment flightNumberFragment() {
        // A segment without a supplier is treated like no segment: none of its fields are used,
        // and all four arguments are null.
        if (flightSegment != null) {
            Supplier supplier = flightSegment.getSupplier();
            if (supplier != null) {
                return FlightNumberSearchFragment.newInstance(supplier, supplier.getCode(), flightSegment.getDepartureAt(), flightSegment.getFlightNumber());
            } else {
                return FlightNumberSearchFragment.newInstance(null, null, null, null);
            }
        } else {
            return FlightNumberSearchFragment.newInstance(null, null, null, null);
        }
    }

    private AirportSearchFragment airportFragment() {
        if (flightSegment != null) {
            Supplier supplier = flightSegment.getSupplier();
            if (supplier != null) {
                // With a supplier, the segment's departure airport is used instead of the airport
                // passed to the constructor.
                return AirportSearchFragment.newInstance(flightSegment.getDepartureAirport(), flightSegment.getDepartureAt(), supplier, supplier.getCode());
            } else {
                return AirportSearchFragment.newInstance(airport, null, null, null);
            }
        } else {
            return AirportSearchFragment.newInstance(airport, null, null, null);
        }
    }

    private RouteSearchFragment routeFragment() {
        if (flightSegment != null) {
            Supplier supplier = flightSegment.getSupplier();
            if (supplier != null) {
                // With a supplier, the segment's own departure and arrival airports fill the
                // route, and the constructor airport is ignored.
                return RouteSearchFragment.newInstance(flightSegment.getDepartureAirport(), flightSegment.getArrivalAirport(), flightSegment.getDepartureAt(), supplier, supplier.getCode());
            } else {
                return RouteSearchFragment.newInstance(airport, null, null, null, null);
            }
        } else {
            return RouteSearchFragment.newInstance(airport, null, null, null, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return flightNumberFragment();
        } else if (position == 1) {
            return airportFragment();
        } else if (position == 2) {
            return routeFragment();
        }
        // Positions outside 0 to 2 fall back to an empty route page with the constructor airport;
        // the pager only asks for positions below getCount, which is 3.
        return RouteSearchFragment.newInstance(airport, null, null, null, null);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
