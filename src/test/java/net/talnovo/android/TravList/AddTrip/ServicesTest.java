/*
 * Drives the accommodation, car-rental and transfer forms as a user would and then reads the saved
 * TripService rows back from the database. Each test starts from Screens.tripToRiyadh, so it gets
 * a fresh database with reference data, a signed-in account and one manual trip. The form under
 * test is built directly with the trip as an intent extra, and sometimes a city too. Each list or
 * date picker a field starts is reached with open, used, then handed back with back, in that
 * order, because back needs the screen recorded by open and already finished. Assertions check
 * that the form finished and what was stored.
 */
package net.talnovo.android.TravList.AddTrip;

import static net.talnovo.android.TravList.AddTrip.Screens.back;
import static net.talnovo.android.TravList.AddTrip.Screens.open;
import static net.talnovo.android.TravList.AddTrip.Screens.pick;
import static net.talnovo.android.TravList.AddTrip.Screens.pickDate;
import static net.talnovo.android.TravList.AddTrip.Screens.tap;
import static net.talnovo.android.TravList.AddTrip.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TimePicker;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.AccommodationActivity;
import net.talnovo.android.TravList.AddTrip.Activities.CarRentalActivity;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListActivity;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListForAccommodationsActivity;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListWithStringsActivity;
import net.talnovo.android.TravList.AddTrip.Activities.TransferActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Helper.TimePickerActivity;
import net.talnovo.android.TravList.Models.AccommodationService;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding accommodation, a car rental and a transfer to a trip. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Expected city GUID for the row that the city list shows as Dubai; pick-up and drop-off
     * cities are compared against it.
     */
    private static final String DUBAI = "013b14d9-1fca-55c3-8c05-ed234ad9796e";
    /**
     * Expected supplier id once "Hertz" is picked from the supplier list.
     */
    private static final String HERTZ = "1b42183f-d14f-51a1-aec7-487559376293";

    private Trip trip;
    /**
     * A fixed offset from today, computed once per test instance, so the asserted date strings
     * come from the same day the pickers were set to.
     */
    private final LocalDate date = LocalDate.now().plusDays(9);

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets a new database, a new trip and an empty record
        // of opened screens, and services() only sees rows that test saved.
        trip = Screens.tripToRiyadh();
    }

    /**
     * Every form field here is a CustomEditText; the return type is inferred from the assignment,
     * so an id of another view type fails with a ClassCastException.
     */
    private static CustomEditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Taps a field that opens a list and picks the entry. */
    private static void pickFrom(Activity screen, int field, Class<? extends Activity> list, String typed, String name) throws Exception {
        // Clicking the field's base view (its overlay) is what starts the list; open then asserts
        // that this exact class was the next started activity.
        field(screen, field).getBaseView().performClick();
        // pick leaves the list finished by tapping a row, which back requires before it hands the
        // result to the form.
        Activity opened = open(screen, list);
        pick(opened, typed, name);
        back(opened);
    }

    /** Taps a field that opens a list and taps the entry as it is listed. */
    private static void tapFrom(Activity screen, int field, Class<? extends Activity> list, String name) throws Exception {
        field(screen, field).getBaseView().performClick();
        Activity opened = open(screen, list);
        // For lists whose entries need no filtering: text waits until a visible TextView with
        // exactly this label appears, and tap climbs to the clickable row.
        tap(text(opened, name));
        back(opened);
    }

    /** Taps a date field and picks the day (and the time, when the picker shows one). */
    private static void pickDay(Activity screen, int field, LocalDate day, int hour) throws Exception {
        field(screen, field).getBaseView().performClick();
        // The time is set before the date because pickDate taps done, which finishes the picker.
        // The minute is always 30, so a car rental's hour 10 is saved as "10:30:00". The
        // accommodation tests pass hour 0 yet expect "23:59:00", so that form stores its own time.
        TimePickerActivity picker = open(screen, TimePickerActivity.class);
        ((TimePicker) picker.findViewById(R.id.tp_end_time)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.tp_end_time)).setMinute(30);
        pickDate(picker, day);
        back(picker);
    }

    /**
     * Every TripService whose trip_guid column equals this trip's GUID; the tests read get(0)
     * after a single save.
     */
    private List<TripService> services() throws Exception {
        return DatabaseHelper.getInstance().getTripServiceDao().queryForEq("trip_guid", trip.getUUID().toString());
    }

    @Test
    public void aHotelFoundInTheChosenCityIsSavedWithItsDatesAndDetails() throws Exception {
        // Built directly rather than through open, so the form has no parent and is never passed
        // to back.
        AccommodationActivity form = Robolectric.buildActivity(AccommodationActivity.class,
                new Intent().putExtra("trip", trip).putExtra("city", trip.getCity())).setup().get();
        // "Du" filters the city list before Dubai is tapped; the hotel list opened next is then
        // the Dubai one.
        pickFrom(form, R.id.cet_city, SearchListActivity.class, "Du", "Dubai");

        // Cancel while the hotels load: the dialog closes and no hotel is listed.
        SearchListForAccommodationsActivity[] cancelled = new SearchListForAccommodationsActivity[1];
        // TestData.cancelLoading runs the block and returns the loading dialog, which must have
        // closed.
        assertFalse(TestData.cancelLoading(() -> {
            field(form, R.id.cet_accommodation_name).getBaseView().performClick();
            cancelled[0] = open(form, SearchListForAccommodationsActivity.class);
        }).isShowing());
        // A null adapter shows the list was never filled after the cancel.
        assertNull(((RecyclerView) cancelled[0].findViewById(R.id.rv_list_items)).getAdapter());

        field(form, R.id.cet_accommodation_name).getBaseView().performClick();
        SearchListForAccommodationsActivity hotels = open(form, SearchListForAccommodationsActivity.class);
        // Only a wait: both hotels are asserted present before one is tapped, so the tap hits a
        // fully loaded list.
        text(hotels, "Hilton Dubai Creek");
        tap(text(hotels, "JW Marriott Marquis Dubai"));
        back(hotels);
        pickDay(form, R.id.cet_start_date, date, 0);
        pickDay(form, R.id.cet_end_date, date.plusDays(3), 0);
        tapFrom(form, R.id.cet_meal_plan, SearchListWithStringsActivity.class, "Bed and breakfast");
        form.findViewById(R.id.tv_save).performClick();

        assertTrue(form.isFinishing());
        TripService saved = services().get(0);
        assertEquals("accommodation", saved.getType());
        // The start is stored as the ISO date from LocalDate.toString, a space and the fixed time
        // 23:59:00.
        assertEquals(date + " 23:59:00", saved.getStartDate());
        assertEquals(date.plusDays(3) + " 23:59:00", saved.getEndDate());
        // Address and category are asserted although nothing was typed, so they come with the
        // hotel picked from the search results.
        assertEquals("Sheikh Zayed Road, Business Bay, Dubai", saved.getHotelAddress());
        assertEquals("5", saved.getCategory());
        assertEquals("Bed and breakfast", saved.getMealPlan());
        // createdAt is in seconds; it must fall within 60 s of the device clock at save.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - saved.getCreatedAt()) < 60);

        // Editing it: a check-in moved before another hotel is picked is kept.
        AccommodationActivity edit = Robolectric.buildActivity(AccommodationActivity.class, new Intent().putExtra("trip", trip)
                .putExtra("city", DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(DUBAI))).putExtra("accommodationService", saved)
                .putExtra("accommodationServiceEdit", true)).setup().get();
        // The check-in is moved to one day later before another hotel is picked; the assertion
        // below shows that picking the hotel does not reset it.
        pickDay(edit, R.id.cet_start_date, date.plusDays(1), 0);
        tapFrom(edit, R.id.cet_accommodation_name, SearchListForAccommodationsActivity.class, "Hilton Dubai Creek");
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(date.plusDays(1) + " 23:59:00", services().get(0).getStartDate());
    }

    @Test
    public void aFailedHotelSearchSaysSoAndUnnamedHotelsAreListedLast() throws Exception {
        // With no active network, the hotel search fails at once and its dialog text is waited for
        // below.
        shadowOf((ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SearchListForAccommodationsActivity hotels = Robolectric.buildActivity(SearchListForAccommodationsActivity.class,
                new Intent().putExtra("city", trip.getCity())).setup().get();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The server could not be reached");

        List<AccommodationService> found = new ArrayList<>();
        // Three hotels in unsorted order, the middle one unnamed, to exercise the sort's null
        // handling.
        for (String name : new String[]{"JW Marriott Marquis Dubai", null, "Hilton Dubai Creek"}) {
            AccommodationService hotel = new AccommodationService();
            hotel.setName(name);
            found.add(hotel);
        }
        // The list is sorted in place: names ascending ("Hilton…" before "JW…"), then the null
        // name last.
        hotels.showAccommodations(found);
        assertEquals("Hilton Dubai Creek", found.get(0).getName());
        assertEquals("JW Marriott Marquis Dubai", found.get(1).getName());
        assertNull(found.get(2).getName());
    }

    @Test
    public void aHotelAddedByHandAfterAFoundOneKeepsNoneOfTheFoundOnesDetails() throws Exception {
        AccommodationActivity form = Robolectric.buildActivity(AccommodationActivity.class,
                new Intent().putExtra("trip", trip).putExtra("city", trip.getCity())).setup().get();
        pickFrom(form, R.id.cet_city, SearchListActivity.class, "Du", "Dubai");
        // A found hotel is picked first so that its details are in the form before the hand-typed
        // one replaces it.
        tapFrom(form, R.id.cet_accommodation_name, SearchListForAccommodationsActivity.class, "JW Marriott Marquis Dubai");
        // then the hotel is searched again, is not listed and is added by its typed name
        field(form, R.id.cet_accommodation_name).getBaseView().performClick();
        SearchListForAccommodationsActivity hotels = open(form, SearchListForAccommodationsActivity.class);
        text(hotels, "JW Marriott Marquis Dubai");
        ((EditText) hotels.findViewById(R.id.et_search)).setText("Desert Rose Inn");
        tap(text(hotels, hotels.getString(R.string.addtrip_add_manually)));
        back(hotels);
        pickDay(form, R.id.cet_start_date, date, 0);
        pickDay(form, R.id.cet_end_date, date.plusDays(3), 0);
        form.findViewById(R.id.tv_save).performClick();

        TripService saved = services().get(0);
        // Empty strings for address and telephone and a null category, not the JW Marriott's
        // values.
        assertEquals("", saved.getHotelAddress());
        assertEquals("", saved.getHotelTelephone());
        assertNull(saved.getCategory());
    }

    @Test
    public void aCarRentalIsSavedWithItsSupplierPlacesAndTimes() throws Exception {
        CarRentalActivity form = Robolectric.buildActivity(CarRentalActivity.class,
                new Intent().putExtra("trip", trip)).setup().get();
        // Saving an empty form: the first required field says so, nothing is saved.
        form.findViewById(R.id.ll_save).performClick();
        // An empty save shows the required-field message and leaves the form open.
        assertTrue(text(form, "Please fill this in").isShown());
        assertFalse(form.isFinishing());

        // This form's company field opens its list from the icon, not from the base view.
        field(form, R.id.cet_company_name).getmIcon().performClick();
        SearchListActivity suppliers = open(form, SearchListActivity.class);
        pick(suppliers, "He", "Hertz");
        back(suppliers);
        pickDay(form, R.id.cet_pick_up_date, date, 10);
        // Only the pick-up city is chosen, yet the drop-off city is asserted to be Dubai as well,
        // so the form copies it when none is picked.
        pickFrom(form, R.id.cet_pick_up_city, SearchListActivity.class, "Du", "Dubai");
        pickDay(form, R.id.cet_drop_off_date, date.plusDays(4), 18);
        form.findViewById(R.id.ll_save).performClick();

        assertTrue(form.isFinishing());
        TripService saved = services().get(0);
        assertEquals("carRental", saved.getType());
        assertEquals(HERTZ, saved.getSupplierId());
        assertEquals(date + " 10:30:00", saved.getStartDate());
        assertEquals(date.plusDays(4) + " 18:30:00", saved.getEndDate());
        assertEquals(DUBAI, saved.getPickupLocationCityGUID());
        assertEquals(DUBAI, saved.getDropoffLocationCityGUID());
    }

    @Test
    public void aTransferIsSavedWithItsCategoryPlacesAndTimes() throws Exception {
        // a server time difference taken before a reboot no longer applies once the device boots
        SharedPrefs.setServerTimeOffset(App.getAppContext(), 1_000_000);
        // The offset of 1,000,000 set just before is large enough that, if it were still applied,
        // createdAt would miss the 60 s window checked at the end. The broadcast is limited to the
        // app's package.
        App.getAppContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setPackage(App.getAppContext().getPackageName()));
        // Runs the boot receiver before the form is built.
        shadowOf(Looper.getMainLooper()).idle();
        TransferActivity form = Robolectric.buildActivity(TransferActivity.class,
                new Intent().putExtra("trip", trip)).setup().get();
        field(form, R.id.cet_company_name).getmIcon().performClick();
        SearchListActivity suppliers = open(form, SearchListActivity.class);
        pick(suppliers, "Ci", "City Transfers");
        back(suppliers);
        field(form, R.id.cet_category).getmIcon().performClick();
        SearchListWithStringsActivity categories = open(form, SearchListWithStringsActivity.class);
        tap(text(categories, "Private transfer"));
        back(categories);
        pickDay(form, R.id.cet_pick_up_date, date, 9);
        // Only the drop-off date missing: the form says so, nothing is saved.
        pickFrom(form, R.id.cet_pick_up_city, SearchListActivity.class, "Ri", "Riyadh");
        // Everything but the drop-off date is filled.
        form.findViewById(R.id.ll_save).performClick();
        // The message is searched only inside the drop-off date field, so it must be that field
        // that reports it.
        assertTrue(text(form.findViewById(R.id.cet_drop_off_date), "Please fill this in").isShown());
        assertTrue(services().isEmpty());

        // The drop-off is set to 12:30 on the same day, and the pick-up is then chosen again at
        // 9:30, still earlier. The saved end below shows that the drop-off was not cleared.
        pickDay(form, R.id.cet_drop_off_date, date, 12);
        // the pick-up chosen again, still before the drop-off: the drop-off stays
        pickDay(form, R.id.cet_pick_up_date, date, 9);
        form.findViewById(R.id.ll_save).performClick();

        TripService saved = services().get(0);
        assertEquals("transfer", saved.getType());
        assertEquals("Private transfer", saved.getCategory());
        assertEquals(date + " 09:30:00", saved.getStartDate());
        assertEquals(date + " 12:30:00", saved.getEndDate());
        assertEquals(Screens.RIYADH, saved.getPickupLocationCityGUID());
        // Expected supplier id once "City Transfers" is picked.
        assertEquals("fdeedd2c-54c5-5460-a055-0fd4e7a04705", saved.getSupplierId());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - saved.getCreatedAt()) < 60);
    }
}
