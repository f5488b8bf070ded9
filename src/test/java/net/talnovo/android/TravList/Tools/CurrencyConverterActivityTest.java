/*
 * Drives the currency converter the way a user does and checks one conversion from the bundled
 * rates. setUp pauses the choreographer, resets the database and runs the sync service, so the
 * rates exist before any screen opens. pick clicks a currency field and catches the search list it
 * starts. It filters that list down to a single row, taps the row and hands the list's result back
 * to the converter. The test picks both currencies, then types an amount and reads the result
 * text.
 */
package net.talnovo.android.TravList.Tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListActivity;
import net.talnovo.android.TravList.Base.SyncService;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Tools.Activities.CurrencyConverter.CurrencyConverterActivity;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterActivityTest {

    @Before
    public void setUp() throws Exception {
        // frames are drawn as the clock moves: the search list's spinner animates without end
        ShadowChoreographer.setPaused(true);
        TestData.freshDatabase();
        // the bundled data, rates included, as the app imports it at first start
        Intent intent = new Intent(App.getAppContext(), SyncService.class).setAction("net.talnovo.travlist.Base.action.Sync");
        // handleIntent runs the service's work on the test thread, so the import has finished when
        // setUp returns.
        Robolectric.buildIntentService(SyncService.class, intent).handleIntent();
    }

    /** Picks a currency the way the user does: the search list, filtered by the typed text. */
    private void pick(CurrencyConverterActivity converter, int field, String search) throws Exception {
        converter.findViewById(field).performClick();
        Intent request = shadowOf(converter).getNextStartedActivity();
        // getIntExtra falls back to 0 when the extra is missing, so a request without searchType
        // fails here instead of passing silently.
        assertEquals(5, request.getIntExtra("searchType", 0));
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, request).setup().get();
        ((EditText) list.findViewById(R.id.et_search)).setText(search);
        RecyclerView rows = list.findViewById(R.id.rv_list_items);
        // The filter's work is posted to the main looper. Each check moves the clock on by 100 ms,
        // and the wait ends once exactly one row matches the typed text.
        TestData.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.getChildCount() == 1;
        });
        rows.getChildAt(0).findViewById(R.id.row_title).performClick();
        // The list is never finished here, so its result intent is delivered to the converter by
        // hand, as if the list had closed.
        shadowOf(converter).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    @Test
    public void convertsAnAmountBetweenTwoBundledRates() throws Exception {
        CurrencyConverterActivity converter = Robolectric.buildActivity(CurrencyConverterActivity.class).setup().get();
        TextView result = converter.findViewById(R.id.tv_currency_result);

        pick(converter, R.id.tv_currency_from, "SAR");
        pick(converter, R.id.tv_currency_to, "GBP");
        assertEquals("SAR - Saudi Riyal", ((TextView) converter.findViewById(R.id.tv_currency_from)).getText().toString());
        // Until an amount is typed, the result stays empty even with both currencies chosen.
        assertEquals("", result.getText().toString());

        // rates are per euro: 420 riyals are 100 euros, 87.25 pounds
        ((EditText) converter.findViewById(R.id.et_currency_amount)).setText("420");
        // Traced: 420 divided by the riyal's 4.2 per euro gives 100, and 100 times the pound's
        // 0.8725 gives 87.25, followed by the target code.
        assertEquals("87.25 GBP", result.getText().toString());
    }
}
