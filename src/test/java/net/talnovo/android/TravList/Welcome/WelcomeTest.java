/*
 * Robolectric tests of the first-run flow: with an empty database a launch fills the reference
 * data and opens Welcome, whose three-page pager steps back on Back, and whose skip link or
 * agency-code entry ends on the main screen. Each test starts from TestData.freshDatabase.
 * openWelcomePage then launches through Start.launch with no intent, keeps the activity and its
 * pager, and moves to a page with swipeTo. Agency-code tests type into the third page's field and
 * tap its icon, wait for the background load with TestData.await, and read any dialog through
 * ShadowDialog.
 */
package net.talnovo.android.TravList.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.UI.PlaneAnimatedImage;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Welcome.Activities.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Guid of a city looked up after the first launch, to show that the bundled reference data
     * reached the database.
     */
    private static final UUID RIYADH = UUID.fromString("20728d07-8ecf-5e04-a1e0-361ec3155bd0");

    /**
     * Set by openWelcomePage; swipeTo and enterAgencyCode read views through it and the pager, so
     * openWelcomePage has to run before them.
     */
    private WelcomeActivity welcome;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Every test starts from an empty database, so Start.launch sees a first launch.
        TestData.freshDatabase();
    }

    /** Launches the app as on a fresh install and shows the welcome page at the position. */
    private void openWelcomePage(int position) throws Exception {
        // Null means no intent extras. The cast holds because a first launch opens Welcome, as the
        // first test asserts.
        welcome = (WelcomeActivity) Start.launch(null);
        pager = (ViewPager) welcome.findViewById(R.id.vp_help);
        swipeTo(position);
    }

    private void swipeTo(int position) {
        pager.setCurrentItem(position);
        // setCurrentItem leaves work queued on the main looper; idling runs it, so the page and
        // its views are in place before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the code into the third page's field and taps its go icon. */
    private void enterAgencyCode(String code) {
        CustomEditText field = (CustomEditText) welcome.findViewById(R.id.cet_agency_code);
        ((TextView) field.findViewById(R.id.edt_details)).setText(code);
        // The click runs the field's check and, if the code passes, the request; the empty-code
        // test shows the check fails before any dialog opens.
        field.getmIcon().performClick();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog has shown, so an await predicate can call it before the
        // dialog appears without throwing.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.txt_dialog_text)).getText().toString();
    }

    @Test
    public void firstLaunchImportsTheBundledReferenceDataThenShowsWelcome() throws Exception {
        Activity screen = Start.launch(null);

        assertTrue(screen instanceof WelcomeActivity);
        assertEquals("Riyadh", DatabaseHelper.getInstance().getCityByGuid(RIYADH).getName());
        assertFalse(DatabaseHelper.getInstance().getCountryDao().queryForAll().isEmpty());
    }

    @Test
    public void pagesSwipeAndAnimateBackStepsBackAndSkipLeadsStraightToTheMainScreen() throws Exception {
        openWelcomePage(0);
        // Three pages, indexed 0 to 2; the agency-code field sits on page 2.
        assertEquals(3, pager.getAdapter().getCount());
        PlaneAnimatedImage plane = (PlaneAnimatedImage) welcome.findViewById(R.id.ia_plane_top);
        // A flying plane asks for its next frame each time it is drawn.
        plane.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
        assertTrue(plane.isDirty());

        swipeTo(1);
        assertEquals("Plan every trip in one place with Al Awali",
                ((TextView) welcome.findViewById(R.id.tv_details)).getText().toString());
        swipeTo(2);
        // Back moves the pager one page at a time: from 2 to 1, then from 1 to 0. After these two
        // presses Welcome is still open.
        welcome.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        welcome.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(welcome.isFinishing());

        swipeTo(2);
        // Skip works from the last page too: it finishes Welcome, records registration as skipped,
        // and the next activity started is the main screen.
        welcome.findViewById(R.id.tv_skip).performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(SharedPrefs.isRegisterSkipped(App.getAppContext()));
        assertTrue(Start.next(welcome) instanceof BaseActivity);

        // The next launch, from a notification, skips Welcome and hands its extras on.
        Activity screen = Start.launch(new Intent().putExtra("guid", "9772d096-1b9d-53d7-936f-07e679d78129").putExtra("action", "2"));
        assertTrue(screen instanceof BaseActivity);
        assertEquals("9772d096-1b9d-53d7-936f-07e679d78129", screen.getIntent().getStringExtra("guid"));
        assertEquals("2", screen.getIntent().getStringExtra("action"));
    }

    @Test
    public void knownAgencyCodeLoadsTheTripAndTheMainScreenListsIt() throws Exception {
        openWelcomePage(2);
        // Cancel on the loading dialog stops the load: nothing is stored and Welcome stays.
        assertFalse(TestData.cancelLoading(() -> enterAgencyCode("AWL501")).isShowing());
        assertNull(DatabaseHelper.getInstance().getTripByCode("AWL501"));
        assertFalse(welcome.isFinishing());

        enterAgencyCode("AWL501");
        // The load runs off the main thread, so the test polls until Welcome finishes before
        // reading the stored trip.
        TestData.await(() -> welcome.isFinishing());

        Trip trip = DatabaseHelper.getInstance().getTripByCode("AWL501");
        List<TripService> services = DatabaseHelper.getInstance().getActiveTripServices(trip.getGuid());
        // The trip stored for AWL501 has three active services, and the first of them holds one
        // flight segment.
        assertEquals(3, services.size());
        assertEquals(1, DatabaseHelper.getInstance().getSegmentsByService(services.get(0).getGuid()).size());
        // A successful code entry sets the same skipped flag as the skip link.
        assertTrue(SharedPrefs.isRegisterSkipped(App.getAppContext()));

        Activity main = Start.next(welcome);
        assertTrue(main instanceof BaseActivity);
        ViewPager trips = (ViewPager) main.findViewById(R.id.vp_trips);
        assertEquals(1, trips.getAdapter().getCount());
        assertEquals("Dubai", ((TextView) trips.findViewById(R.id.tv_trip_name)).getText().toString());
        assertEquals("Attractions in Dubai", ((TextView) trips.findViewById(R.id.txt_poi_destination)).getText().toString());
    }

    @Test
    public void unknownAgencyCodeShowsTheServersMessage() throws Exception {
        openWelcomePage(2);
        enterAgencyCode("ZZZ999");
        String message = "No trip was found for the code ZZZ999. Please check the code and try again.";
        // Polls until the latest dialog shows exactly this server text; while no dialog exists
        // dialogMessage gives null, so the wait goes on.
        TestData.await(() -> message.equals(dialogMessage()));

        assertFalse(welcome.isFinishing());
        // The failed lookup stores no trip.
        assertEquals(0, DatabaseHelper.getInstance().countActiveTrips());
    }

    @Test
    public void emptyAgencyCodeIsCheckedBeforeAnyRequest() throws Exception {
        openWelcomePage(2);
        // An empty string falls short of the field's six-character minimum.
        enterAgencyCode("");

        TextView error = (TextView) welcome.findViewById(R.id.cet_agency_code).findViewById(R.id.txt_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("At least 6 characters", error.getText().toString());
        // No dialog of any kind means no loading dialog opened, so no request was made.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
