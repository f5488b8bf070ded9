/*
 * Lists the user's trips under three tabs (past, upcoming, shared), fed by a TripsLoader started
 * in onCreate. Results arrive in onLoadFinished, which refills the shared trips list and redraws
 * through showTrips. An empty result hides the month filter strip and shows stored tips instead.
 * Tab clicks update selectedTab and pass it to the loader. While the fragment is resumed, a
 * TripUpdateReceiver listens for "trip_updated" broadcasts and nudges the loader, and
 * pull-to-refresh starts SyncService.
 */
package net.talnovo.android.TravList.trips.list;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.ContentManagement;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.Services.TemperatureService;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.TrackedScreen;
import net.talnovo.android.TravList.trips.adapters.MonthFilterAdapter;
import net.talnovo.android.TravList.trips.adapters.TipsAdapter;
import net.talnovo.android.TravList.trips.adapters.TripListAdapter;
import net.talnovo.android.TravList.trips.adapters.TripsLoader;
import net.talnovo.android.TravList.trips.alerts.MonthFilterListener;
import net.talnovo.android.TravList.trips.alerts.TripActionListener;
import net.talnovo.android.TravList.receivers.TripUpdateReceiver;

/**
 * The host activity must implement TripActionListener, because showTrips casts getActivity() to it
 * when building the list adapter.
 */
public class TripsFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Trip>>,
        MonthFilterListener{

    private RecyclerView tripsList;
    private SwipeRefreshLayout refreshLayout;
    private MonthFilterAdapter monthAdapter;
    // 0 = past, 1 = upcoming, 2 = shared
    private int selectedTab = 1;
    private TextView pastTab, upcomingTab, sharedTab;
    /**
     * Created on the first load result and then reused: each load clears and refills this same
     * ArrayList, so that one instance is what the adapters receive.
     */
    private List<Trip> trips;
    /**
     * Assigned in onCreateLoader; the tab listeners use it, and each new receiver is given it.
     */
    private TripsLoader tripsLoader;
    private TripListAdapter tripsAdapter;
    /**
     * A new receiver is created on each onResume and unregistered in onPause.
     */
    private TripUpdateReceiver updateReceiver;
    private RecyclerView monthFilterList, tipsList;
    private TipsAdapter tipsAdapter;

    private void setupRecyclerViews() {
        selectedTab = 1;
        updateTabColors();

        //TripsList view
        tripsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        tripsList.setLayoutManager(layoutManager);

        monthFilterList.setHasFixedSize(true);
        LinearLayoutManager monthLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        monthFilterList.setLayoutManager(monthLayoutManager);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bottom_bar_color), getResources().getColor(R.color.orange));
        // The spinner this shows is turned off only in onLoadFinished, so it stays visible until a
        // load result arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SyncService.startSync(App.getAppContext());
            }
        });
    }

    private void setupTabListeners(){
        // Each tab sets its index, recolours the tabs and hands the index to the loader. The trip
        // list itself is redrawn only when onLoadFinished runs.
        pastTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 0;
                updateTabColors();
                tripsLoader.setType(selectedTab);
            }
        });

        upcomingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 1;
                updateTabColors();
                tripsLoader.setType(selectedTab);
            }
        });

        sharedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 2;
                updateTabColors();
                tripsLoader.setType(selectedTab);
            }
        });
    }

    private void showTrips(){
        // Example: zero trips on the past tab hides the month strip and builds tips with mode 0; a
        // non-empty list does the reverse.
        if(trips == null || trips.size() == 0){
            monthFilterList.setVisibility(View.GONE);
            tipsList.setVisibility(View.VISIBLE);
            showTips();
        }else{
            monthFilterList.setVisibility(View.VISIBLE);
            tipsList.setVisibility(View.GONE);
        }
        // The adapter is rebuilt if it was never made or the RecyclerView no longer holds it, as
        // after a new view is created. Otherwise only its mode changes and its rows are redrawn.
        if(tripsAdapter == null || tripsList.getAdapter() == null){
            tripsAdapter = new TripListAdapter(getContext(), trips, (TripActionListener)getActivity(), selectedTab, DatabaseHelper.getInstance().getPrimaryAccount());
            tripsList.setAdapter(tripsAdapter);
        }else{
            tripsAdapter.setMode(selectedTab);
            tripsAdapter.notifyDataSetChanged();
        }

        // Rebuilt on every call from the current trips.
        monthAdapter = new MonthFilterAdapter(getContext(), trips, this);
        monthFilterList.setAdapter(monthAdapter);

    }

    /**
     * All three tabs are reset to the inactive colour first, so exactly one is highlighted. Any
     * index other than 0 or 1 highlights shared.
     */
    private void updateTabColors(){
        pastTab.setTextColor(AppUtils.getColor(getContext(), R.color.bottom_bar_color));
        upcomingTab.setTextColor(AppUtils.getColor(getContext(), R.color.bottom_bar_color));
        sharedTab.setTextColor(AppUtils.getColor(getContext(), R.color.bottom_bar_color));

        switch (selectedTab){
            case 0:
                pastTab.setTextColor(AppUtils.getColor(getContext(), R.color.bottom_icon_color));
                break;
            case 1:
                upcomingTab.setTextColor(AppUtils.getColor(getContext(), R.color.bottom_icon_color));
                break;
            default:
                sharedTab.setTextColor(AppUtils.getColor(getContext(), R.color.bottom_icon_color));
                break;
        }
    }

    private void showTips(){
        // The layout manager and adapter are recreated on every call, so repeated empty loads
        // replace the tips adapter each time.
        List<ContentManagement> tips = DatabaseHelper.getInstance().getContentByType("tripTip");

        tipsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        tipsList.setLayoutManager(layoutManager);

        tipsAdapter = new TipsAdapter(getContext(), tips, selectedTab);
        tipsList.setAdapter(tipsAdapter);

    }

    private void bindViews(View v){
        tripsList = v.findViewById(R.id.rv_trips_list);
        refreshLayout = v.findViewById(R.id.srl_trips);

        pastTab = v.findViewById(R.id.tv_past);
        upcomingTab = v.findViewById(R.id.tv_upcoming);
        sharedTab = v.findViewById(R.id.tv_shared);
        monthFilterList = v.findViewById(R.id.rv_month_filter);
        tipsList = v.findViewById(R.id.rv_tips);
    }

    /**
     * Arguments are set to an empty bundle; nothing reads them here.
     */
    public static TripsFragment newInstance(){
        TripsFragment f = new TripsFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the application object to be an App, or the cast fails.
        App.trackScreen(((App) getActivity().getApplication()).getTracker(), TrackedScreen.TRIPS.toString());
        // Receives whatever tripsLoader holds now; the receiver tolerates null.
        updateReceiver = new TripUpdateReceiver(tripsLoader);
        // Registered on the host activity's context, so onReceive gets that context and can
        // refresh the matching screen.
        getContext().registerReceiver(updateReceiver, new IntentFilter("trip_updated"));
    }

    @Override
    public Loader<List<Trip>> onCreateLoader(int id, Bundle args) {
        // The loader starts with the tab that is selected at that moment.
        tripsLoader = new TripsLoader(getContext(), selectedTab);
        return  tripsLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trips, container, false);
        bindViews(v);
        setupRecyclerViews();
        setupTabListeners();
        return v;
    }

    /**
     * Nothing is released; trips keeps its last contents.
     */
    @Override
    public void onLoaderReset(Loader<List<Trip>> loader) {

    }

    @Override
    public void onLoadFinished(Loader<List<Trip>> loader, final List<Trip> data) {
        // The data must not be null, or addAll throws.
        if(trips == null){
            trips = new ArrayList<>();
        }
        trips.clear();
        trips.addAll(data);
        showTrips();
        // Ends any pull-to-refresh spinner now that fresh data is shown.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onMonthFilterChanged(int index, int positionToScrollTo) {
        // Scrolls the trip list to the given position, then marks the chosen month in the strip.
        tripsList.scrollToPosition(positionToScrollTo);
        monthAdapter.setSelectedIndex(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader id 0; forceLoad starts a load immediately rather than waiting for a content
        // change.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    /**
     * Redraws the existing rows without loading; does nothing before the first adapter exists.
     */
    public void refreshList(){
        if(tripsAdapter != null){
            tripsAdapter.notifyDataSetChanged();
        }
    }

    public void reloadTrips(){
        // Starts the weather service only for the upcoming or shared tab, once trips exist and a
        // network is connected. The cast holds because trips is only ever assigned an ArrayList,
        // in onLoadFinished.
        if((selectedTab == 1 || selectedTab == 2) && trips != null && AppUtils.isNetworkConnected(getContext())){
            TemperatureService.startWeather(getContext(), (ArrayList<Trip>)trips);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration made in onResume.
        getContext().unregisterReceiver(updateReceiver);
    }
}
