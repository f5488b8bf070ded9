package net.talnovo.android.TravList.AddTrip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;
import java.time.LocalDate;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.SyncService;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.City;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.UI.CustomEditText;
import net.talnovo.android.TravList.Util.App;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandInServer;

/** The add-trip tests' world (reference data, a signed-in account, a trip) and their moves between screens. */
final class Screens {

    /**
     * The city GUID the trip is set to. Tests compare saved pick-up cities against it.
     */
    static final String RIYADH = "20728d07-8ecf-5e04-a1e0-361ec3155bd0";

    /** The request each opened screen was started with, to hand its result back to its parent. */
    private static final Map<Activity, Object[]> OPENED = new IdentityHashMap<>();

    private Screens() {
    }

    /**
     * A fresh database with the bundled reference data imported, the stand-in running. Frames are
     * drawn as the clock moves (see settle): the search lists' spinner animates without end, which
     * would keep Robolectric's default frames running at one instant.
     */
    static void referenceData() throws Exception {
        // This must come before any screen is built, so that frames are drawn only as settle moves
        // the clock.
        ShadowChoreographer.setPaused(true);
        TestData.freshDatabase();
        // The map is static and outlives each test; clearing it drops the previous test's screens.
        OPENED.clear();
        StandInServer.start();
        Intent sync = new Intent(App.getAppContext(), SyncService.class).setAction("net.talnovo.travlist.Base.action.Sync");
        // handleIntent runs the sync on this thread, so the reference data is in the database
        // before any screen opens.
        Robolectric.buildIntentService(SyncService.class, sync).handleIntent();
    }

    /** A signed-in, activated primary account, as a login stores it. */
    static Account signedIn() {
        // A random guid and e-mail keep each test's account distinct.
        Account account = new Gson().fromJson("{\"guid\":\"" + UUID.randomUUID() + "\",\"first_name\":\"Lina\","
                + "\"email\":\"lina" + UUID.randomUUID() + "@example.com\",\"activated\":true,\"is_primary\":true}", Account.class);
        DatabaseHelper.getInstance().saveAsPrimaryAccount(account);
        return account;
    }

    /** The reference data, an account and its trip to Riyadh. */
    static Trip tripToRiyadh() throws Exception {
        referenceData();
        Account account = signedIn();
        City riyadh = DatabaseHelper.getInstance().getCityByGuid(UUID.fromString(RIYADH));
        Trip trip = new Trip();
        trip.setUUID(UUID.randomUUID());
        trip.setName("Riyadh");
        trip.setCity(riyadh);
        trip.setCityGUID(RIYADH);
        trip.setCountryGUID(riyadh.getCountryGUID());
        trip.setAccountGUID(account.getUUID().toString());
        trip.setIsManual(true);
        DatabaseHelper.getInstance().saveTripManual(trip);
        return trip;
    }

    /** Opens the screen that {@code from} started last, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the Intent off the queue, so each start can be opened only
        // once. The failure message shows what was started instead.
        Intent request = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to be started, got " + request,
                request != null && request.getComponent().getClassName().equals(type.getName()));
        T screen = Robolectric.buildActivity(type, request).setup().get();
        // Recorded so back can return the result to the starter with the original request.
        OPENED.put(screen, new Object[]{from, request});
        settle();
        return screen;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity screen) {
        assertTrue(screen.getClass().getSimpleName() + " should have finished", screen.isFinishing());
        // The screen must have come from open; otherwise there is no entry and this fails.
        Object[] opened = OPENED.get(screen);
        shadowOf((Activity) opened[0]).receiveResult((Intent) opened[1], shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        settle();
    }

    /** The screen that started an opened one. */
    static Activity parent(Activity screen) {
        return (Activity) OPENED.get(screen)[0];
    }

    /** Lets posted work and layout run. */
    static void settle() {
        // This moves the clock 100 ms, running posted work that is due and drawing the frames of
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits, with the clock moving (loaders, frames), until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestData.await(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    /** Waits until the view shows a TextView with the text, and returns it. */
    static TextView text(View root, String text) throws InterruptedException {
        // A one-element array lets the lambda hand the match out.
        TextView[] found = new TextView[1];
        waitFor(() -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    static TextView text(Activity screen, String text) throws InterruptedException {
        return text(screen.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // Hidden subtrees are skipped, so a label that is not shown never matches. The text must
        // match exactly, and the first match depth-first wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a view as a finger would: the nearest of it and its parents that answers clicks. */
    static void tap(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        settle();
    }

    /** Taps a form field (its overlay) and types into it. */
    static void type(CustomEditText field, String text) {
        // The overlay is clicked first, as a user would before typing.
        field.getBaseView().performClick();
        field.getEditText().setText(text);
    }

    /** In a search list (SearchListActivity), types the start of a name and taps the row with the name. */
    static void pick(Activity list, String typed, String name) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.rv_list_items);
        // Filtering before the list has loaded would leave no row to tap.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        ((EditText) list.findViewById(R.id.et_search)).setText(typed);
        tap(text(rows, name));
    }

    /** In the date picker (TimePickerActivity), picks the date and taps done. */
    static void pickDate(Activity picker, LocalDate date) {
        DatePicker datePicker = picker.findViewById(R.id.dp_start_date);
        // DatePicker counts months from 0, so March is passed as 2.
        datePicker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.findViewById(R.id.tv_done).performClick();
    }
}
