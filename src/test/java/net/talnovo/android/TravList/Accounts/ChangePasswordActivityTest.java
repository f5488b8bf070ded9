/*
 * Robolectric tests for the change password screen, opened for an activated account by tapping the
 * password field on the account details screen. Each test types the old, new and confirmation
 * passwords and taps confirm; the server's state is then checked with canLogIn, and form errors
 * with error.
 */
package net.talnovo.android.TravList.Accounts;

import static net.talnovo.android.TravList.Accounts.ServerAccounts.canLogIn;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.deviceAccount;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.dialogMessage;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.error;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.freshEmail;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.AccountDetailsActivity;
import net.talnovo.android.TravList.Accounts.Activities.ChangePasswordActivity;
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
public class ChangePasswordActivityTest {

    private String email;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        email = freshEmail();
        Account account = deviceAccount(email, "secret1", true);
        // The account details screen opens it from the password field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountDetailsActivity.class).putExtra("account", account);
        Activity details = Robolectric.buildActivity(AccountDetailsActivity.class, intent).setup().get();
        ((CustomEditText) details.findViewById(R.id.cet_password)).getBaseView().performClick();
        // Start.next gives the screen the tap started; the first test checks that it is
        // ChangePasswordActivity.
        screen = Start.next(details);
    }

    /**
     * Retypes all three fields on each call, so one screen can be sent several times.
     */
    private void change(String old, String password, String confirmation) {
        type(screen, R.id.cet_old_password, old);
        type(screen, R.id.cet_new_password, password);
        type(screen, R.id.cet_confirm_password, confirmation);
        screen.findViewById(R.id.tv_confirm_password_change).performClick();
    }

    @Test
    public void theRightOldPasswordChangesItAndCloses() throws Exception {
        assertTrue(screen instanceof ChangePasswordActivity);
        change("secret1", "better22", "better22");

        TestData.await(screen::isFinishing);
        // The new password logs in and the old one is refused.
        assertTrue(canLogIn(email, "better22"));
        assertFalse(canLogIn(email, "secret1"));
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
        // secret9 does not match the stored password secret1, so the server refuses it.
        change("secret9", "better22", "better22");

        TestData.await(() -> "The current password is wrong.".equals(dialogMessage()));
        assertFalse(screen.isFinishing());
        // The account still logs in with its old password after the refusal.
        assertTrue(canLogIn(email, "secret1"));
    }

    @Test
    public void theFormChecksShowTheirMessagesAndSendNothing() {
        // The same length message covers all three fields; the five-character 12345 is too short
        // for each.
        String tooShort = screen.getString(R.string.password_length_error);
        change("12345", "better22", "better22");
        assertEquals(tooShort, error(screen, R.id.cet_old_password));

        change("secret1", "12345", "12345");
        assertEquals(tooShort, error(screen, R.id.cet_new_password));

        // New and confirmation differ here, yet the short confirmation reports the length error,
        // so length is checked before matching.
        change("secret1", "better22", "12345");
        assertEquals(tooShort, error(screen, R.id.cet_confirm_password));

        // Both are long enough but differ, so only now does the mismatch message appear.
        change("secret1", "better22", "better23");
        assertEquals(screen.getString(R.string.passwords_not_matching), error(screen, R.id.cet_confirm_password));

        // No dialog means none of the four sends reached the server.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
