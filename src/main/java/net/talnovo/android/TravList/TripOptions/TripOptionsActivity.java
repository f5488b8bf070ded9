package net.talnovo.android.TravList.TripOptions;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.PermissionHelper;
import net.talnovo.android.TravList.Helper.TripCalendarSync;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.UI.TwoButtonsDialog;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.receivers.TripUpdateReceiver;

/**
 * Options of one trip, passed under "trip": share it, put it in (or open it from) the device
 * calendar, or delete it. Deleting answers RESULT_OK, which closes the trip's details screen too.
 */
public class TripOptionsActivity extends FormActivity implements TwoButtonsDialog.TwoButtonsDialogCallbacks {

    /**
     * The permission request, the calendar insert and the delete dialog each use their own code.
     */
    private static final int CALENDAR_PERMISSION_CODE = 7;
    // TripCalendarSync starts the calendar's insert screen with this code
    private static final int CALENDAR_INSERT_CODE = 100;
    private static final int DELETE_DIALOG_CODE = 1;

    private TextView nameView, datesView;
    private View shareOption, calendarOption, deleteOption;

    private Trip trip;
    private TripCalendarSync calendarSync;
    /**
     * The next calendar event id as read just before the insert screen opened.
     */
    private int expectedEventId;
    private TripUpdateReceiver tripUpdatedReceiver;

    @Override
    public void initViews() {
        nameView = findViewById(R.id.txt_trip_options_name);
        datesView = findViewById(R.id.txt_trip_options_dates);
        shareOption = findViewById(R.id.ll_share_trip);
        calendarOption = findViewById(R.id.ll_add_to_calendar);
        deleteOption = findViewById(R.id.ll_delete_trip);

        // The "trip" extra is required: loadData and reloadTrip both dereference it.
        trip = (Trip) getIntent().getSerializableExtra("trip");
        tripUpdatedReceiver = new TripUpdateReceiver(null);
    }

    @Override
    public void loadData() {
        nameView.setText(trip.getName());
        datesView.setText(DateUtils.formatDateRange(trip.getStartDate(), trip.getEndDate(), false));
    }

    @Override
    public void setupListeners() {
        shareOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TripOptionsActivity.this, ShareTripActivity.class);
                intent.putExtra("trip", trip);
                startActivity(intent);
            }
        });

        calendarOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendar();
            }
        });

        deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(null, TwoButtonsDialog.newInstance(DELETE_DIALOG_CODE, getString(R.string.delete_trip),
                        getString(R.string.are_you_sure_delete), 0, true, getString(R.string.cancel), getString(R.string.delete)));
            }
        });
    }

    /**
     * Called by TripUpdateReceiver when a trip changed elsewhere (e.g. by a sync): shows the
     * stored state of this trip.
     */
    public void reloadTrip() {
        // Replaces the held copy, so later share, calendar and delete actions use the stored
        // state.
        trip = DatabaseHelper.getInstance().getTripByGuid(trip.getUUID());
        loadData();
    }

    // Each call asks for one missing calendar permission; once both are held, the trip's event is
    // opened, or inserted when it has none.
    private void openCalendar() {
        if (PermissionHelper.requestCalendarPermission(this, CALENDAR_PERMISSION_CODE)) {
            calendarSync = new TripCalendarSync(trip, this);
            // Read before the insert screen opens, so any event created there gets an id at or
            // above this one.
            expectedEventId = TripCalendarSync.nextEventId(getContentResolver());
            calendarSync.addToCalendar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. A denial ends the flow without retrying.
        if (requestCode == CALENDAR_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCalendar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Calendar apps do not answer a reliable result code: the event counts as inserted when the
        // highest event id reached the one expected before the insert screen opened.
        if (requestCode == CALENDAR_INSERT_CODE && calendarSync != null) {
            // The next id minus one is the highest existing id. If 42 was expected and the next id
            // is now 43, then 42 is saved; after a cancel the next id stays 42, and 41 is below
            // the expected value.
            long newEventId = TripCalendarSync.nextEventId(getContentResolver()) - 1;
            if (newEventId >= expectedEventId)
                calendarSync.saveEventId(newEventId);
        }
    }

    @Override
    public void onNoClicked(int dialogCode) {
    }

    @Override
    public void onYesClicked(int dialogCode) {
        if (dialogCode == DELETE_DIALOG_CODE) {
            // marks the trip and its services deleted; the next sync sends it
            DatabaseHelper.getInstance().cancelTrip(trip);
            // RESULT_OK is sent only here; leaving any other way gives no result, so the details
            // screen stays open.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so updates arrive only while the screen is
        // visible. The pair must stay matched, or unregisterReceiver throws
        // IllegalArgumentException.
        registerReceiver(tripUpdatedReceiver, new IntentFilter("trip_updated"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(tripUpdatedReceiver);
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_trip_options;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.trip_options);
    }
}
