/*
 * Home activity that hosts a bottom navigation whose tabs swap fragments into one container, and
 * routes callbacks from those fragments, dialogs and broadcast receivers to other activities.
 * onCreate registers the chat receiver and handles the launch intent's "action" and "guid" extras,
 * loadData shows the home pager and registers the weather and trip-update receivers, and onDestroy
 * unregisters all three. onResume refreshes the home tab's state and the badges unless the
 * add-trip tab is attached, and retries a trip opening that openTripWhenReady had to defer. A QR
 * scan result arrives in onActivityResult and starts a LoadTripByCodeTask, which onComplete can
 * cancel. Fragments are found again by the tags given in onNavigationItemSelected and loadData, so
 * those tags must stay in step.
 */
package net.talnovo.android.TravList.Base.Activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.About.AboutActivity;
import net.talnovo.android.TravList.Accounts.AccountAlert;
import net.talnovo.android.TravList.Accounts.Activities.ManageAccountsActivity;
import net.talnovo.android.TravList.AddTrip.Activities.AddManualCodeActivity;
import net.talnovo.android.TravList.AddTrip.fragments.QrCodeTripFragment;
import net.talnovo.android.TravList.Base.receivers.WeatherDataReceiver;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Documents.DocumentsActivity;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertActivity;
import net.talnovo.android.TravList.Helper.TimePickerActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Country;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Models.Weather;
import net.talnovo.android.TravList.POI.Activities.PointsOfInterestActivity;
import net.talnovo.android.TravList.POI.Activities.SavedAttractionsActivity;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatHistoryActivity;
import net.talnovo.android.TravList.Tools.Activities.CurrencyConverter.CurrencyConverterActivity;
import net.talnovo.android.TravList.Tools.home.ToolsFragment;
import net.talnovo.android.TravList.Tools.receivers.ActionReceiver;
import net.talnovo.android.TravList.TripDetails.Activities.TripDetailsActivity;
import net.talnovo.android.TravList.TripOptions.TripOptionsActivity;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Welcome.Loader.LoadTripByCodeTask;
import net.talnovo.android.TravList.home.fragments.TripsPagerFragment;
import net.talnovo.android.TravList.settings.SettingsFragment;
import net.talnovo.android.TravList.trips.alerts.FlightListener;
import net.talnovo.android.TravList.trips.alerts.TripActionListener;
import net.talnovo.android.TravList.receivers.TripUpdateReceiver;
import net.talnovo.android.TravList.trips.list.TripsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AddServiceActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
                   AccountAlert.Listener,
                   QrCodeTripFragment.AgencyCodeListener,
                   ToolsFragment.ToolsListener,
                   ActionReceiver.ActionListener,
                   SettingsFragment.SettingsListener,
                   FlightListener,
                   TripActionListener,
                   AccountsDialog.AccountsDialogListener
{
    /**
     * Trip that openTripDetails opens; set by openTripWhenReady and read either at once or later
     * from onResume.
     */
    private Trip selectedTrip;
    private BottomNavigationView bottomNavigation;
    /**
     * True when opening a trip failed with IllegalStateException; onResume clears it and tries
     * once more.
     */
    private boolean pendingTripOpen;
    private WeatherDataReceiver weatherReceiver;
    private TripUpdateReceiver tripUpdateReceiver;
    private ActionReceiver chatReceiver;
    /**
     * Latest scan-triggered load task, kept so onComplete can cancel it and dismiss its dialog.
     */
    private LoadTripByCodeTask loadTripTask;


    @Override
    public boolean useSlideAnimation ()
    {
        return false;
    }

    @Override
    public int getLayoutResource ()
    {
        return R.layout.activity_home_second;
    }

    @Override
    public void initViews ()
    {
        bottomNavigation = findViewById(R.id.bottom_navigation);

        // The navigation view's first child is its menu view, whose children are the item views in
        // menu order, so index 1 is the second tab and index 3 the fourth.
        BottomNavigationMenuView menuView =
                (BottomNavigationMenuView) bottomNavigation.getChildAt(0);

        BottomNavigationItemView trips = (BottomNavigationItemView) menuView.getChildAt(1);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The custom layouts added here hold tv_badge_trips and tv_badge_chat, which the badge
        // methods later look up; reordering the menu moves these badges to other tabs.
        trips.addView(inflater.inflate(R.layout.bottom_custom_trips, menuView, false));

        BottomNavigationItemView chat = (BottomNavigationItemView) menuView.getChildAt(3);
        chat.addView(inflater.inflate(R.layout.bottom_custom_chat, menuView, false));
    }

    @Override
    public void onAccountsClick ()
    {
        startActivity(new Intent(this, ManageAccountsActivity.class));
    }

    @Override
    public void onAboutClick ()
    {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @Override
    public void onDocumentsClick ()
    {
        startActivity(new Intent(this, DocumentsActivity.class));
    }

    @Override
    public void onAgencyCodeClick ()
    {
        startActivity(new Intent(this, AddManualCodeActivity.class));
    }

    @Override
    public void loadData ()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        bottomNavigation.setOnNavigationItemSelectedListener(this);
        setActionBarVisible(false);
        // Tag "home_fragment" is what refreshFragments looks up to reload the pager.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, TripsPagerFragment.newInstance(), "home_fragment")
                .commit();

        weatherReceiver = new WeatherDataReceiver();

        tripUpdateReceiver = new TripUpdateReceiver(null);

        // These two receivers stay registered until onDestroy, which unregisters them together
        // with the chat receiver.
        registerReceiver(weatherReceiver, new IntentFilter("weather_finished"));
        registerReceiver(tripUpdateReceiver, new IntentFilter("trip_updated_manual"));
    }

    @Override
    public String getTitleText ()
    {
        return "";
    }

    @Override
    public boolean showHomeButton ()
    {
        return false;
    }

    @Override
    public void setupListeners ()
    {

    }

    @Override
    public void onQuietHoursClick ()
    {
        Intent intent = new Intent(this, TimePickerActivity.class);
        intent.putExtra("timePickerType", TimePickerActivity.PickerType.QUIET_HOURS);
        intent.putExtra("timePickerTitle", getString(R.string.settings_fragment_quiet_hours));
        startActivity(intent);
    }

    @Override
    public void onCurrencyClick ()
    {
        startActivity(new Intent(this, CurrencyConverterActivity.class));
    }

    @Override
    public void onChatClick ()
    {
        startActivity(new Intent(this, ChatHistoryActivity.class));
    }

    private void refreshTripFragment ()
    {
        // The trips tab is only found while its fragment is attached under "tripFragment";
        // otherwise nothing is refreshed.
        TripsFragment fragment = (TripsFragment) getSupportFragmentManager().findFragmentByTag("tripFragment");

        if (fragment != null)
        {
            fragment.refreshList();
        }
    }

    private void openTripDetails ()
    {
        setActionBarVisible(false);
        // Selecting the trips tab runs onNavigationItemSelected, whose fragment commit throws
        // IllegalStateException once the activity's state has been saved; openTripWhenReady
        // catches that and defers the opening.
        bottomNavigation.setSelectedItemId(R.id.action_trips);

        Intent intent = new Intent(BaseActivity.this, TripDetailsActivity.class);
        intent.putExtra("trip", selectedTrip);

        startActivity(intent);
    }

    private void disableHomeTab ()
    {
        // The home item view's first two children are dimmed to half opacity and the view stops
        // taking clicks.
        ViewGroup viewGroup =
                bottomNavigation.findViewById(R.id.action_home);

        viewGroup.getChildAt(0)
                .setAlpha(0.5F);

        viewGroup.getChildAt(1)
                .setAlpha(0.5F);

        viewGroup.setClickable(false);
        // Moving the selection to trips also replaces the container with the trips list, so a
        // disabled home tab is never left showing.
        bottomNavigation.setSelectedItemId(R.id.action_trips);
    }

    private void enableHomeTab ()
    {
        // Restores full opacity and clicks but leaves the current selection alone.
        ViewGroup viewGroup =
                bottomNavigation.findViewById(R.id.action_home);

        viewGroup.getChildAt(0)
                .setAlpha(1F);

        viewGroup.getChildAt(1)
                .setAlpha(1F);

        viewGroup.setClickable(true);
    }

    private QrCodeTripFragment getAddTripFragment ()
    {
        return (QrCodeTripFragment) getSupportFragmentManager().findFragmentByTag("addTripFragment");
    }

    private void updateTripsBadge ()
    {
        // The badge shows the unseen trip count, e.g. 3 gives "3"; at zero it turns INVISIBLE,
        // which keeps its space in the layout.
        TextView badge = bottomNavigation.findViewById(R.id.tv_badge_trips);
        long count = DatabaseHelper.getInstance()
                .countUnseenTrips();

        if (count != 0)
        {
            badge.setVisibility(View.VISIBLE);
            badge.setText("" + count);
        }
        else
        {
            badge.setVisibility(View.INVISIBLE);
        }
    }

    private int updateChatBadge ()
    {
        // Same rule as the trips badge; the count is also returned as an int so onAction can pass
        // it to the tools tab.
        TextView badge = bottomNavigation.findViewById(R.id.tv_badge_chat);
        long count = DatabaseHelper.getInstance()
                .countUnreadChatMessages();

        if (count != 0)
        {
            badge.setVisibility(View.VISIBLE);
            badge.setText("" + count);
        }
        else
        {
            badge.setVisibility(View.INVISIBLE);
        }

        return (int) count;
    }

    /**
     * Returns null until App.weatherByTrip has been created.
     */
    public static Weather findTripWeather (UUID guid)
    {
        if (App.weatherByTrip != null)
        {
            // After the map exists, a guid with no stored weather also gives null.
            return App.weatherByTrip.get(guid);
        }

        return null;
    }


    @Override
    public boolean onNavigationItemSelected (MenuItem item)
    {
        String title;

        // Each tab replaces the container; home and trips return at once, while add-trip, tools
        // and settings fall through to set an action-bar title. Settings is added without a tag,
        // so no lookup by tag finds it. Returning true, also for unknown ids, makes the tapped
        // item show as selected.
        switch (item.getItemId())
        {
            case R.id.action_home:
                setActionBarVisible(false);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TripsPagerFragment.newInstance(), "home_fragment")
                        .commit();
                return true;

            case R.id.action_trips:
                setActionBarVisible(false);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TripsFragment.newInstance(), "tripFragment")
                        .commit();
                return true;
            case R.id.action_add_trip:
                setActionBarVisible(false);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, QrCodeTripFragment.newInstance(), "addTripFragment")
                        .commit();
                title = getString(R.string.add_trip);
                break;

            case R.id.action_tools:
                setActionBarVisible(false);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, ToolsFragment.newInstance(), "toolsFragment")
                        .commit();
                title = getString(R.string.tools);
                break;

            case R.id.action_settings:
                setActionBarVisible(false);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, SettingsFragment.newInstance())
                        .commit();
                title = getString(R.string.settings);
                break;

            default:
                return true;
        }


        setActionBarTitle(title);
        return true;
    }

    private void setActionBarTitle (String title)
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    @Override
    public void onFlightsUpdated (ArrayList<FlightSegment> flightSegments, String tripName)
    {
        Intent intent = new Intent(BaseActivity.this, FlightAlertActivity.class);
        // An ArrayList is Serializable, so the segments go into the intent as one extra.
        intent.putExtra("flightSegments", flightSegments);
        intent.putExtra("tripName", tripName);
        startActivity(intent);
    }


    @Override
    public void onAction ()
    {
        // Called by the chat receiver; the badge is updated first and its count passed to the
        // tools tab if that tab is attached.
        int unreadMessages = updateChatBadge();
        ToolsFragment fragment = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("toolsFragment");

        if (fragment != null)
        {
            fragment.setUnreadMessages(unreadMessages);
        }
    }

    public void onWeatherLoaded (HashMap<UUID, Weather> tripsById)
    {
        // Throws NullPointerException if App.weatherByTrip has not been created yet. The refresh is
        // skipped when the activity is finishing.
        App.weatherByTrip.putAll(tripsById);

        if (!isFinishing())
        {
            refreshTripFragment();
        }
    }

    @Override
    public void onServiceClick (int position, Trip trip)
    {
        // Same screen and extras as onTripClick, with the parameters in the other order.
        Intent intent = new Intent(BaseActivity.this, TripDetailsActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("position", position);

        startActivity(intent);
    }

    @Override
    public void onTripClick (Trip trip, int position)
    {
        Intent intent = new Intent(BaseActivity.this, TripDetailsActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("position", position);

        startActivity(intent);
    }

    @Override
    public void onTripOptionsClick (Trip trip)
    {
        Intent intent = new Intent(BaseActivity.this, TripOptionsActivity.class);
        intent.putExtra("trip", trip);

        startActivity(intent);
    }

    @Override
    public void onAttractionsClick (Trip trip)
    {
        Intent intent = new Intent(BaseActivity.this, PointsOfInterestActivity.class);
        intent.putExtra("trip", trip);

        startActivity(intent);
    }

    @Override
    public void onSavedAttractionsClick (Trip trip)
    {
        Intent intent = new Intent(BaseActivity.this, SavedAttractionsActivity.class);
        intent.putExtra("trip", trip);

        // Saved attractions get the city's iso and a blurred image URL only when both city and
        // country are set; otherwise only the trip is passed.
        City city = trip.getCity();
        Country country = trip.getCountry();
        if (city != null && country != null)
        {
            try
            {
                // Both are refreshed from the database before their fields are read; on
                // SQLException the in-memory values are used instead.
                DatabaseHelper.getInstance()
                        .getCityDao()
                        .refresh(city);

                DatabaseHelper.getInstance()
                        .getCountryDao()
                        .refresh(country);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            // The city's URL wins over the country's, else the extra is empty; e.g. a city without
            // one and a country with one sends the country's URL.
            String bluredUrl = "";
            if (city.getBlurredUrl() != null)
            {
                bluredUrl = city.getBlurredUrl();
            }

            else if (country != null && country.getBlurredUrl() != null)
            {
                bluredUrl = country.getBlurredUrl();
            }

            // trip.getCity() returns the same city object that was refreshed above.
            intent.putExtra("iso", trip.getCity()
                    .getIso());

            intent.putExtra("bluredUrl", bluredUrl);
        }

        startActivity(intent);
    }

    public void openTripWhenReady (Trip trip)
    {
        selectedTrip = trip;

        try
        {
            // Opens at once when possible; otherwise the flag below makes onResume try again.
            openTripDetails();
        }
        catch (IllegalStateException e)
        {
            // Opening is not possible in the current state; retried in onResume
            pendingTripOpen = true;
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoginRequested ()
    {
        // A login asks the add-trip tab, if attached, to refresh itself.
        QrCodeTripFragment fragment = (QrCodeTripFragment) getSupportFragmentManager().findFragmentByTag("addTripFragment");

        if (fragment != null)
        {
            fragment.refresh();
        }
    }

    /**
     * The add-trip tab asks for the camera (request 14) through this activity, so the answer is
     * handed on to it: its scan starts once the camera is granted.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QrCodeTripFragment fragment = getAddTripFragment();

        if (fragment != null)
        {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setActionBarVisible (boolean isVisible)
    {
        ActionBar actionBar = getSupportActionBar();

        if (isVisible)
        {
            actionBar.show();
        }
        else
        {
            actionBar.hide();
        }
    }

    private void openFlightAlertForTrip (String guid)
            throws SQLException
    {
        // Follows guid to flight segments, then to their trip service, then to its trip, and opens
        // the flight alert with the segments and the trip's name. A null guid, an empty segment
        // list or no segments do nothing. A malformed guid makes UUID.fromString throw
        // IllegalArgumentException, which passes up through handleLaunchIntent.
        if (guid != null)
        {
            List<FlightSegment> flightSegments = DatabaseHelper.getInstance()
                    .getSegmentByGuid(UUID.fromString(guid));

            if (flightSegments != null && flightSegments.size() != 0)
            {
                // Only the first segment is used to find the trip, so all the segments are assumed
                // to share one trip service. Segments and services name their parent by guid.
                TripService tripService = DatabaseHelper.getInstance()
                        .getTripServiceByGuid(UUID.fromString(flightSegments.get(0).getServiceGUID()));

                // The service and the trip are re-read from the database before their trip guid
                // and name are used.
                DatabaseHelper.getInstance()
                        .getTripServiceDao()
                        .refresh(tripService);

                Trip trip = DatabaseHelper.getInstance()
                        .getTripByGuid(UUID.fromString(tripService.getTripGUID()));
                DatabaseHelper.getInstance()
                        .getTripDao()
                        .refresh(trip);

                Intent intent = new Intent(BaseActivity.this, FlightAlertActivity.class);
                // The cast lets the list go in as one Serializable extra; the list returned must
                // really be serializable at runtime.
                intent.putExtra("flightSegments", (Serializable) flightSegments);
                intent.putExtra("tripName", trip.getName());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered here rather than in loadData; onDestroy unregisters it with the other two.
        chatReceiver = new ActionReceiver(this);
        registerReceiver(chatReceiver, new IntentFilter("chatMessageBroadcast"));

        // The starting intent is handled here, and later intents delivered to this same instance
        // are handled in onNewIntent.
        handleLaunchIntent(getIntent());

        updateChatBadge();

        if (getIntent().hasExtra("show confirmation account dialog") &&
            getIntent().getBooleanExtra("show confirmation account dialog", false))
        {
            Account account = DatabaseHelper.getInstance()
                    .getPrimaryAccount();

            // The dialog only appears for a primary account that exists and is not yet confirmed.
            if (account != null && !account.isConfirmed())
            {
                showAccountConfirmation(account);
            }
        }
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();

        unregisterReceiver(weatherReceiver);
        unregisterReceiver(tripUpdateReceiver);
        unregisterReceiver(chatReceiver);
    }

    @Override
    protected void onNewIntent (Intent intent)
    {
        super.onNewIntent(intent);

        handleLaunchIntent(intent);
    }

    private void showAccountConfirmation (Account account)
    {
        // The dialog is cut down to the confirmation message and a single OK button that dismisses
        // it.
        AccountsDialog dialog = new AccountsDialog(this, 1);
        dialog.show();

        dialog.getTitleView()
                .setVisibility(View.GONE);

        dialog.getSecondaryButton()
                .setVisibility(View.GONE);

        dialog.setMessage(getString(R.string.confirm_account_details, account.getName(), account.getEmail()));

        dialog.getPrimaryButton()
                .setText(getString(R.string.ok));
        dialog.getPrimaryButton()
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        dialog.dismiss();
                    }
                });
    }

    private void handleLaunchIntent (Intent intent)
    {
        // Both extras must be present. Action "6" opens a flight alert, "2" and "3" open trip
        // details, and any other action is ignored.
        if (intent.hasExtra("action") &&
            intent.hasExtra("guid"))
        {
            String action = intent.getStringExtra("action");
            String guid = intent.getStringExtra("guid");

            if (action != null)
            {
                switch (action)
                {
                    case "6":
                        try
                        {
                            openFlightAlertForTrip(guid);
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }

                        break;

                    case "2":
                    case "3":
                        openTripById(guid);
                        break;
                }
            }
        }
    }

    private void openTripById (String guid)
    {
        if (guid != null)
        {
            Trip trip = DatabaseHelper.getInstance()
                    .getTripByGuid(UUID.fromString(guid));

            if (trip != null)
            {
                // A trip opened from an intent is always passed position 0.
                onTripClick(trip, 0);
            }
        }
    }

    public void refreshFragments ()
    {
        // Each list is reloaded only if its fragment is currently attached under its tag.
        TripsPagerFragment pagerFragment = (TripsPagerFragment) getSupportFragmentManager().findFragmentByTag("home_fragment");

        if (pagerFragment != null)
        {
            pagerFragment.reloadTrips();
        }

        TripsFragment tripsFragment = (TripsFragment) getSupportFragmentManager().findFragmentByTag("tripFragment");

        if (tripsFragment != null)
        {
            tripsFragment.reloadTrips();
        }
    }

    public void updateTabsState ()
    {
        // E.g. zero active trips disables the home tab and moves the selection to trips; any other
        // count enables it. The trips badge is updated either way.
        long numberOfActiveTrips = DatabaseHelper.getInstance()
                .countActiveTrips();

        if (numberOfActiveTrips != 0)
        {
            enableHomeTab();
        }
        else
        {
            disableHomeTab();
        }

        updateTripsBadge();
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        // Skipped while the add-trip tab is attached, since disableHomeTab would move the
        // selection to trips and replace the add-trip screen, for instance on return from the
        // scanner.
        if (getAddTripFragment() == null)
        {
            updateTabsState();
        }

        if (pendingTripOpen)
        {
            // The flag is cleared before the retry, so there is only one more attempt.
            pendingTripOpen = false;
            openTripDetails();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent)
    {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to super. A scanner result with null contents means the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null)
        {
            if (result.getContents() == null)
            {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG)
                        .show();
            }
            else
            {
                //                Contents read from the QR code
                String contents = result.getContents()
                        .toString();

                // One pair of surrounding brackets is stripped, e.g. [{"g":"abc"}] becomes
                // {"g":"abc"}.
                if (contents.startsWith("[") && contents.endsWith("]"))
                {
                    contents = contents.substring(1, contents.length() - 1);
                }

                if (contents != null)
                {
                    String loadingString = getString(R.string.load_trips);
                    loadTripTask = new LoadTripByCodeTask(this, loadingString);

                    try
                    {
                        JSONObject jsonObject = new JSONObject(contents);
                        // The key "guid" is used if present, else "g"; optString yields an empty
                        // string for a missing key, and the same holds for "shared_trip".
                        String tripGuid = jsonObject.optString(jsonObject.has("guid") ? "guid" : "g");
                        String sharedTrip = jsonObject.optString("shared_trip");

                        loadTripTask.execute(tripGuid, sharedTrip);
                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON is only printed; the task has been created but is never
                        // executed.
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onComplete ()
    {
        // Cancel on the scanned trip's loading dialog
        if (loadTripTask != null)
        {
            // The request is cancelled, then the task with interruption, then its loading dialog
            // is dismissed.
            loadTripTask.cancelRequest();
            loadTripTask.cancel(true);
            loadTripTask.getDialog()
                    .dismiss();
        }
    }

    @Override
    public void onNoClicked ()
    {

    }
}
