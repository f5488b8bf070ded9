/*
 * Abstract base activity that opens a trip-options bottom sheet for adding a service and sends
 * each choice (accommodation, flight, transfer or car rental) to its own activity with the trip as
 * an extra, then dismisses the sheet. The sheet is held in one field, set when onAddServiceClick
 * shows it or when the fragment manager attaches a restored one, and every click handler reads
 * that field. onResume reports the screen to tracking.
 */
package net.talnovo.android.TravList.Base.Activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.sql.SQLException;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.AccommodationActivity;
import net.talnovo.android.TravList.AddTrip.Activities.CarRentalActivity;
import net.talnovo.android.TravList.AddTrip.Activities.Flight.FlightSegmentsNrAndDirection;
import net.talnovo.android.TravList.AddTrip.Activities.TransferActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.UI.ServiceAdapter;
import net.talnovo.android.TravList.UI.TripOptionsSheet;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.trips.alerts.TripListener;

public abstract class AddServiceActivity extends FormActivity
        implements ServiceAdapter.ServiceClickListener, TripListener
{
    /**
     * The sheet that the service click handlers dismiss after starting their activity.
     */
    TripOptionsSheet bottomSheet;


    @Override
    public void onAddServiceClick (Trip trip)
    {
        // The trip and the layout resource are handed to the sheet, which the click callbacks
        // below answer.
        bottomSheet = TripOptionsSheet.newInstance(trip, R.layout.add_service_bottom_sheet_layout);
        bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
    }

    /**
     * A sheet that the fragment manager restores after the activity was recreated (e.g. on
     * rotation) is kept too, so its clicks can dismiss it.
     */
    @Override
    public void onAttachFragment (Fragment fragment)
    {
        super.onAttachFragment(fragment);
        if (fragment instanceof TripOptionsSheet) bottomSheet = (TripOptionsSheet) fragment;
    }

    @Override
    public void onAccommodationClick (Trip trip)
    {
        Intent intent = new Intent(AddServiceActivity.this, AccommodationActivity.class);

        try
        {
            // The city is refreshed from the database before being put in the intent, so the
            // accommodation screen gets its stored fields and not only what the trip held in
            // memory.
            City city = trip.getCity();
            DatabaseHelper.getInstance()
                    .getCityDao()
                    .refresh(city);

            intent.putExtra("city", city);
            intent.putExtra("trip", trip);
        }
        catch (SQLException e)
        {
            // On SQLException the activity still starts, but the intent then carries neither the
            // city nor the trip extra.
            e.printStackTrace();
        }

        startActivity(intent);
        // bottomSheet is the sheet shown by onAddServiceClick, or the one restored with the activity.
        bottomSheet.dismiss();
    }

    @Override
    public void onFlightClick (Trip trip)
    {
        Intent intent = new Intent(AddServiceActivity.this, FlightSegmentsNrAndDirection.class);
        intent.putExtra("trip", trip);
        startActivity(intent);
        bottomSheet.dismiss();
    }

    @Override
    public void onTransferClick (Trip trip)
    {
        Intent intent = new Intent(AddServiceActivity.this, TransferActivity.class);
        intent.putExtra("trip", trip);
        startActivity(intent);
        bottomSheet.dismiss();
    }

    @Override
    public void onCarRentalClick (Trip trip)
    {
        // this and AddServiceActivity.this are the same instance here.
        Intent intent = new Intent(this, CarRentalActivity.class);
        intent.putExtra("trip", trip);
        startActivity(intent);
        bottomSheet.dismiss();
    }

    @Override
    protected void onResume ()
    {
        super.onResume();

        // The cast requires the application class to be App; the tracker comes from that instance.
        App application = (App) getApplication();
        App.trackScreen(application.getTracker(), "Add service");
    }
}
