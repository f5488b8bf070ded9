/*
 * Robolectric tests for the alert shown when the city field of the add trip tab is tapped, one
 * test for each account state: no account, an account not yet activated, and an activated one.
 * Each test first sets up the account with ServerAccounts.deviceAccount, then builds the main
 * activity and taps the field, so the alert reflects the state at that moment.
 */
package net.talnovo.android.TravList.Accounts;

import static net.talnovo.android.TravList.Accounts.ServerAccounts.deviceAccount;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.dialogMessage;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.freshEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListActivity;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.UI.CustomEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The account alert as the add trip tab shows it when a city is to be chosen. */
@RunWith(RobolectricTestRunner.class)
public class AccountAlertTest {

    private BaseActivity main;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
    }

    private Dialog tapTheCityField() {
        // The activity is built here rather than in setUp, so an account added in a test is
        // already stored when the screen starts.
        main = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.action_add_trip).performClick();
        // Runs work posted to the main looper, letting the add trip tab appear before its city
        // field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomEditText) main.findViewById(R.id.cet_select_city)).getBaseView().performClick();
        // Null when the tap showed no dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void withNoAccountItAsksForALogin() {
        Dialog alert = tapTheCityField();
        assertEquals(main.getString(R.string.login), text(alert, R.id.txt_title));
        assertEquals(main.getString(R.string.add_trip_sign_in_alert_details), dialogMessage());
        assertEquals(main.getString(R.string.login), text(alert, R.id.txt_yes));

        alert.findViewById(R.id.txt_yes).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void anAccountNotYetActivatedIsAskedToConfirmIt() throws Exception {
        Account account = deviceAccount(freshEmail(), "secret1", false);
        Dialog alert = tapTheCityField();
        // The message is formatted with the account's first name and its e-mail address.
        assertEquals(main.getString(R.string.confirm_account_details, "Sara", account.getEmail()), dialogMessage());
        // Only the confirm button is shown in this case.
        assertEquals(View.GONE, alert.findViewById(R.id.txt_no).getVisibility());

        alert.findViewById(R.id.txt_yes).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void anActivatedAccountGoesOnToTheCitySearch() throws Exception {
        deviceAccount(freshEmail(), "secret1", true);
        // An activated account skips the alert and starts the city search instead.
        assertNull(tapTheCityField());
        assertEquals(SearchListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
