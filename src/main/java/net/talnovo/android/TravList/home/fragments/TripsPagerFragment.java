package net.talnovo.android.TravList.home.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Services.TemperatureService;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.TrackedScreen;
import net.talnovo.android.TravList.trips.alerts.TripActionListener;
import net.talnovo.android.TravList.trips.ui.TripPagerAdapter;

/**
 * The home tab: one card per current or upcoming trip (at most five, or the last ended trip
 * when there are none). The host activity handles the cards' actions.
 */
public class TripsPagerFragment extends Fragment {

    private ViewPager pager;

    public static TripsPagerFragment newInstance() {
        TripsPagerFragment f = new TripsPagerFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trips_pager, container, false);
        pager = v.findViewById(R.id.vp_trips);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return to the tab counts as a screen view.
        App.trackScreen(((App) getActivity().getApplication()).getTracker(), TrackedScreen.HOME.toString());
        reloadTrips();
    }

    /**
     * Reads the trips again, rebuilds the cards on the same page and fetches the trips' weather.
     */
    public void reloadTrips() {
        // called by the activity before the view exists too
        if (pager == null || getActivity() == null) {
            return;
        }
        List<Trip> upcomingTrips = DatabaseHelper.getInstance().getUpcomingTrips();
        // The list is copied so the pager owns its own list, and a null result becomes an empty
        // pager.
        ArrayList<Trip> trips = upcomingTrips != null ? new ArrayList<>(upcomingTrips) : new ArrayList<Trip>();

        // The adapter is replaced on each reload. Restoring the page index keeps the pager from
        // jumping back to the first card; ViewPager clamps it if the new list is shorter.
        int current = pager.getCurrentItem();
        // The host activity must implement TripActionListener, or this cast throws.
        pager.setAdapter(new TripPagerAdapter(getActivity(), trips, (TripActionListener) getActivity(),
                DatabaseHelper.getInstance().getPrimaryAccount()));
        pager.setCurrentItem(current);

        // Weather is requested only when there are trips to ask about and the device is online.
        if (!trips.isEmpty() && AppUtils.isNetworkConnected(getContext())) {
            TemperatureService.startWeather(getContext(), trips);
        }
    }
}
