/*
 * Tests the trip options screen reached from a trip's details. setUp stores a trip with a hotel
 * and opens its details with position 0. It clicks the settings menu item and builds the options
 * screen from the intent that the details started for a result. It keeps both activities and that
 * intent, so a test can pass the options' result back. One test deletes the trip through a confirm
 * dialog, then checks the database and that both screens finish. The other follows sharing to the
 * share screen and checks the link inside the chooser's send intent.
 */
package net.talnovo.android.TravList.TripOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.SampleTrips;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.TripDetails.Activities.TripDetailsActivity;
import net.talnovo.android.TravList.UI.TwoButtonsDialog;
import net.talnovo.android.TravList.Util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TripOptionsActivityTest {

    private Trip trip;
    private TripDetailsActivity details;
    private ShadowActivity.IntentForResult optionsIntent;
    private TripOptionsActivity options;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        SampleTrips.referenceData();
        trip = SampleTrips.trip("Riyadh week", 2, 9, 2);
        SampleTrips.hotel(trip, "Nakheel Inn", "King Fahd Road 12", 3, 6);

        // the trip's details screen, as the trips list opens it, and its options menu
        Intent open = new Intent().putExtra("trip", trip).putExtra("position", 0);
        details = Robolectric.buildActivity(TripDetailsActivity.class, open).setup().get();
        // The settings menu item starts the options screen for a result, which is caught on the
        // next line.
        shadowOf(details).clickMenuItem(R.id.action_settings);
        optionsIntent = shadowOf(details).getNextStartedActivityForResult();
        // The options screen is built from the very intent the details sent, so it receives the
        // same trip extra.
        options = Robolectric.buildActivity(TripOptionsActivity.class, optionsIntent.intent).setup().get();
    }

    @Test
    public void deletingTheTripCancelsItAndClosesItsDetails() {
        // The details asked with request code 10, and the result handed back below goes with this
        // same intent.
        assertEquals(10, optionsIntent.requestCode);
        assertEquals("Riyadh week", ((TextView) options.findViewById(R.id.txt_trip_options_name)).getText().toString());
        assertEquals(DateUtils.formatDateRange(trip.getStartDate(), trip.getEndDate(), false),
                ((TextView) options.findViewById(R.id.txt_trip_options_dates)).getText().toString());

        options.findViewById(R.id.ll_delete_trip).performClick();
        // Idling commits the confirm dialog fragment, so it can be found by its tag, the dialog
        // class's canonical name.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) options.getSupportFragmentManager().findFragmentByTag(TwoButtonsDialog.class.getCanonicalName());
        // Confirming triggers the deletion and closes the options.
        dialog.getDialog().findViewById(R.id.txt_yes).performClick();

        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // After deletion no active trips remain, and the trip has no active services.
        assertEquals(0, DatabaseHelper.getInstance().countActiveTrips());
        assertTrue(DatabaseHelper.getInstance().getActiveTripServices(trip.getUUID()).isEmpty());
        // The options' result is delivered to the details by hand. On RESULT_OK for this request
        // the details must finish as well.
        shadowOf(details).receiveResult(optionsIntent.intent, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());
    }

    @Test
    public void sharingHandsTheTripsLinkToAShareIntent() {
        options.findViewById(R.id.ll_share_trip).performClick();
        Intent open = shadowOf(options).getNextStartedActivity();
        ShareTripActivity share = Robolectric.buildActivity(ShareTripActivity.class, open).setup().get();
        // The share screen shows the trip's token, which the sample data sets to "token-Riyadh
        // week".
        assertEquals("token-Riyadh week", ((TextView) share.findViewById(R.id.txt_trip_token)).getText().toString());

        share.findViewById(R.id.img_share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the share-trip link followed by the trip's UUID.
        assertEquals("https://trips.example/share-trip/" + trip.getUUID(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
