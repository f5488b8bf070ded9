/*
 * Offers four ways to start a new trip: an agency code handled by the host through
 * AgencyCodeListener, a city search, a manual save of the built trip, and a QR scan. The city
 * search needs a signed-in account, checked through an AccountAlert built from the account that
 * onResume loads. Its result returns to onActivityResult as a city GUID, which is looked up,
 * turned into a manual Trip by buildTrip and shown in the city field. The QR scan first checks for
 * a camera and for permission 14; onRequestPermissionsResult starts it once that permission is
 * granted.
 */
package net.talnovo.android.TravList.AddTrip.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.AccountAlert;
import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.PermissionHelper;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Country;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.UI.RippleViewRelative;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;
import net.talnovo.android.TravList.analytics.TrackedAction;
import net.talnovo.android.TravList.analytics.TrackedElement;

public class QrCodeTripFragment extends Fragment implements AccountAlert.Listener {

    private CustomEditText cityEditText;

    private Account account;
    /**
     * Built by buildTrip from the selected city; the do-it-yourself button saves this object.
     */
    private Trip trip;

    private TextView doItYourselfView;
    private RippleViewRelative agencyCodeView;
    private RippleViewRelative qrCodeView;

    /**
     * City from the last search result; it keeps its earlier value when a result carries no GUID.
     */
    private City selectedCity;

    /**
     * Set only when the host context implements AgencyCodeListener and cleared in onDetach(); may stay
     * null, so every use checks it first.
     */
    private AgencyCodeListener listener;

    /**
     * Request codes passed to startActivityForResult for the city search and the login screen.
     */
    private static final int cityRequestCode = 10;
    private static final int loginRequestCode = 11;

    private AccountAlert accountHelper;

    public interface AgencyCodeListener {
        void onAgencyCodeClick();
    }

    private void initListeners() {
        // The tap is tracked only when a listener is present, so a host without AgencyCodeListener
        // neither handles nor logs it.
        agencyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAgencyCodeClick();
                    App.trackEvent(((App) App.getAppContext()).getTracker(), ActionCategory.UI_ACTION.toString(),
                            "Open Type trip code","Open Type trip code");
                }
            }
        });

        cityEditText.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new AccountAlert is built on each tap so it sees the account loaded in onResume();
                // openSearch relies on this field being set first.
                accountHelper = new AccountAlert(getActivity(), account, true);
                if (accountHelper.needsLogin()) {
                    accountHelper.show();
                } else {
                    openSearch();
                    App.trackEvent(((App) getActivity().getApplication()).getTracker(),
                                ActionCategory.UI_ACTION.toString(),
                                "Open Search city","");
                }
            }
        });

        doItYourselfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves only once the city field is filled, which onActivityResult does after
                // building the trip.
                if (cityEditText.validateNotEmpty()) {
                    DatabaseHelper.getInstance().saveTripManual(trip);
                }
            }
        });

        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a camera, only a toast is shown. With one, the scan starts here only if
                // hasPermission(…, 14) already returns true; otherwise it can start only from
                // onRequestPermissionsResult.
                if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.qr_camera_need), Toast.LENGTH_SHORT).show();
                } else if (PermissionHelper.hasPermission(getActivity(), 14)) {
                    startQrScan();
                }
            }
        });
    }

    /**
     * Logs the event and starts a ZXing scan through IntentIntegrator on the host activity.
     */
    private void startQrScan(){
        App.trackEvent(((App) App.getAppContext()).getTracker(), ActionCategory.UI_ACTION.toString(),
                "Open Scan QR code","Open Scan QR code");
        new com.google.zxing.integration.android.IntentIntegrator(getActivity()).initiateScan();
    }


    /**
     * Builds a new manual trip from selectedCity, replacing any earlier one, and returns it.
     * selectedCity is dereferenced throughout, so it must be non-null when this is called.
     */
    private Trip buildTrip(){
        trip= new Trip();
        trip.setSeenStatus(0);
        // Reloads the city row first, so the country GUID and name read below come from the
        // database.
        refreshSelectedCity();
        trip.setCity(selectedCity);

        // The primary account loaded in onResume gives a first account GUID; applyAccountToTrip
        // below sets it again from a fresh database read.
        if (account != null) {
            trip.setAccountGUID(account.getUUID().toString());
        }
        // This country is replaced by selectedCity.getCountry() a few steps later; only the later
        // value stays on the trip.
        trip.setCountry(DatabaseHelper.getInstance().getCountryByGuid
                (UUID.fromString(selectedCity.getCountryGUID())));

        if(selectedCity != null) {
            trip.setCityGUID(selectedCity.getUUID().toString());
        }

        trip.setCountryGUID(selectedCity.getCountryGUID());
        Country country = DatabaseHelper.getInstance().getCountryByGuid
                (UUID.fromString(selectedCity.getCountryGUID()));
        trip.setCountry(selectedCity.getCountry());
        trip.setIsManual(true);
        trip.setSocialMediaToken(UUID.randomUUID().toString());
        trip.setCreatedAt(DateUtils.getUptimeSeconds());
        applyAccountToTrip();
        // The name ("city, country") is set only when the country lookup by GUID found a row,
        // though the country's name comes from trip.getCountry().
        if (country != null) {
            trip.setName(selectedCity.getName() + ", " + trip.getCountry().getName());
        }

        trip.setStartDate(null);
        trip.setEndDate(null);

        return trip;
    }

    /**
     * Reads the primary account again and, when one exists, overwrites the trip's account GUID.
     * When there is none, the GUID set from the cached account stays.
     */
    private void applyAccountToTrip() {
        final Account account = DatabaseHelper.getInstance().getPrimaryAccount();
        if (account != null) {
            if(account.getUUID().toString() != null) {
                trip.setAccountGUID(account.getUUID().toString());
            }
        }
    }

    //reload the selected City from the database
    private void refreshSelectedCity(){
        // A SQLException is only printed, so the trip is then built from the city object as it
        // already was.
        try {
            DatabaseHelper.getInstance().getCityDao().refresh(selectedCity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private Intent createLoginIntent() {
        return new Intent(getContext(), LoginActivity.class);
    }

    /**
     * Disables the QR button on devices without a camera; the click handler on the QR view checks
     * again and shows a toast.
     */
    private void bindViews(View view) {
        agencyCodeView = view.findViewById(R.id.rvr_agency_code);
        cityEditText = view.findViewById(R.id.cet_select_city);
        doItYourselfView = view.findViewById(R.id.tv_do_it_yourself);
        qrCodeView = view.findViewById(R.id.rvr_qr_code);
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            view.findViewById(R.id.btn_qr_code).setEnabled(false);
        }
    }

    /**
     * Uses an empty bundle; this fragment reads no arguments.
     */
    public static QrCodeTripFragment newInstance() {
        QrCodeTripFragment fragment = new QrCodeTripFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Loads the primary account each time the screen resumes, so a login finished elsewhere is
     * seen by the next city tap.
     */
    @Override
    public void onResume() {
        super.onResume();
        account = DatabaseHelper.getInstance().getPrimaryAccount();
        App.trackEvent(((App) getActivity().getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(),
                TrackedAction.ADD_NEW_TRIP.toString(),
                TrackedElement.QR_CODE.toString());
    }

    /**
     * Called by the main screen when a login is asked for here: picks up the primary account and,
     * while there is none, opens the login screen; onResume picks up the account it signs in.
     */
    public void refresh() {
        account = DatabaseHelper.getInstance().getPrimaryAccount();
        if (account == null) {
            openLogin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.add_new_trip_fragment_layout, container, false);
        bindViews(view);
        initListeners();

        return view;
    }

    /**
     * No work is done here; login is started through refresh() and openLogin().
     */
    @Override
    public void onLoginRequested() {
    }

    /**
     * On RESULT_OK, the "guid" extra names the chosen city, which is read from the database;
     * without that extra, the previous selectedCity is reused. With a city present, a new trip is
     * built and its name is shown in the city field. That name is null when the country lookup in
     * buildTrip found nothing.
     */
    @Override
    public void onActivityResult(int requestCode ,int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            //Scan result
            if (requestCode == requestCode) {
                final String guidStr = data.getStringExtra("guid");
                if (guidStr != null) {
                    selectedCity = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(guidStr));
                }
                if (selectedCity != null) {
                    buildTrip();
                    cityEditText.setEditTextData(trip.getName());
                }
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            //nothing scanned
            Log.e("result ", "canceled QR");
        }
}

    /**
     * Starts the scan only when the first result is a grant and the request code is 14, the code
     * the QR button checks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 14) {
                startQrScan();
            }
        }
    }
    /**
     * Any host implementing AgencyCodeListener receives agency-code taps; other hosts leave
     * listener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AgencyCodeListener) {
            listener = (AgencyCodeListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void openSearch() {
        if (accountHelper.needsLogin()) {
            accountHelper.show();
        } else {
            // The result comes back to onActivityResult with cityRequestCode.
            startActivityForResult(new Intent(getContext(), SearchListActivity.class), cityRequestCode);
        }
    }

    public void openLogin() {
        startActivityForResult(createLoginIntent(), loginRequestCode);
    }

    /**
     * Drops the host listener, so agency-code taps after detach do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
