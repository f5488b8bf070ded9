/*
 * Robolectric tests for the change e-mail screen, reached by tapping the e-mail field on the
 * account details screen. setUp stores an activated account with a fresh address and opens the
 * screen for it. change fills the form and sends it, and canLogIn asks the server which address
 * and password pair works afterwards.
 */
package net.talnovo.android.TravList.Accounts;

import static net.talnovo.android.TravList.Accounts.ServerAccounts.canLogIn;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.deviceAccount;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.dialogMessage;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.error;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.freshEmail;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.serverAccount;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.AccountDetailsActivity;
import net.talnovo.android.TravList.Accounts.Activities.ChangeEmailActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.UI.CustomEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeEmailActivityTest {

    /**
     * Address of the account made in setUp, used to check whether it still logs in.
     */
    private String email;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        email = freshEmail();
        screen = openFromDetails(deviceAccount(email, "secret1", true));
    }

    /** The account details screen opens it from the e-mail field. */
    private static Activity openFromDetails(Account account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountDetailsActivity.class).putExtra("account", account);
        Activity details = Robolectric.buildActivity(AccountDetailsActivity.class, intent).setup().get();
        ((CustomEditText) details.findViewById(R.id.cet_email)).getBaseView().performClick();
        // peekNextStartedActivity leaves the started intent in place for Start.next; null here
        // means the tap opened no screen.
        return shadowOf(details).peekNextStartedActivity() == null ? null : Start.next(details);
    }

    /**
     * Each call retypes both fields, so a test can send the form several times on one screen.
     */
    private void change(String newEmail, String password) {
        type(screen, R.id.cet_email, newEmail);
        type(screen, R.id.cet_password, password);
        screen.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void theRightPasswordChangesTheE_mailAndCloses() throws Exception {
        assertTrue(screen instanceof ChangeEmailActivity);
        String newEmail = freshEmail();
        change(newEmail, "secret1");

        TestData.await(screen::isFinishing);
        // A successful change sets RESULT_OK as the screen's result.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(canLogIn(newEmail, "secret1"));
        // After the change the old address no longer logs in with the same password.
        assertFalse(canLogIn(email, "secret1"));
    }

    @Test
    public void theServerRefusesAWrongPasswordAndAnE_mailInUse() throws Exception {
        // secret9 is not the account's password, so the server refuses it with its own message.
        change(freshEmail(), "secret9");
        TestData.await(() -> "The password is wrong.".equals(dialogMessage()));

        String taken = freshEmail();
        // Registers another account on the server only, so the address is taken there.
        serverAccount(taken, "other22");
        change(taken, "secret1");
        TestData.await(() -> "An account with this e-mail address already exists.".equals(dialogMessage()));
        assertFalse(screen.isFinishing());
        // Neither refusal closed the screen or changed the account's address.
        assertTrue(canLogIn(email, "secret1"));
    }

    @Test
    public void theFormChecksShowTheirMessagesAndSendNothing() {
        change("sara.example.com", "secret1");
        // An address without @ fails the form's address check.
        assertEquals(screen.getString(R.string.invalid_email_address), error(screen, R.id.cet_email));

        // Five characters fall below the password length rule, while the address is valid.
        change(freshEmail(), "12345");
        assertEquals(screen.getString(R.string.password_length_error), error(screen, R.id.cet_password));

        // No dialog means no request was sent for either form error.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAccountNotYetActivatedCannotChangeItsE_mail() throws Exception {
        // For an account not yet activated the e-mail field opens nothing, so the helper returns
        // null.
        assertNull(openFromDetails(deviceAccount(freshEmail(), "secret1", false)));
    }
}
