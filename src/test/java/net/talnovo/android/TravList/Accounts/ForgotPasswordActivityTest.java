/*
 * Robolectric tests for the forgot password screen, reached from the login screen with the e-mail
 * typed there. A known address, registered on the server with serverAccount, gets the sent message
 * and OK closes the screen; an unknown one shows the server's message; and an empty one is stopped
 * by the form check.
 */
package net.talnovo.android.TravList.Accounts;

import static net.talnovo.android.TravList.Accounts.ServerAccounts.click;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.dialogMessage;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.error;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.freshEmail;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.serverAccount;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.ForgotPasswordActivity;
import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
    }

    /** Opens the screen from the login screen, where the e-mail typed there is carried over. */
    private Activity openFromLogin(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.cet_email, email);
        click(login, R.id.tv_forgot_password);
        return Start.next(login);
    }

    @Test
    public void aKnownE_mailGetsTheResetLinkAndOkCloses() throws Exception {
        String email = freshEmail();
        // The account exists only on the server, which is all the reset request needs.
        serverAccount(email, "secret1");
        Activity screen = openFromLogin(email);
        click(screen, R.id.tv_request_code);

        String sent = screen.getString(R.string.account_password_change_email_sent_details);
        TestData.await(() -> sent.equals(dialogMessage()));
        // Pressing OK in the dialog is what finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnknownE_mailShowsTheServersMessage() throws Exception {
        // freshEmail gives an address with no server account, so the server answers with its
        // refusal.
        Activity screen = openFromLogin(freshEmail());
        click(screen, R.id.tv_request_code);

        TestData.await(() -> "There is no account with this e-mail address.".equals(dialogMessage()));
    }

    @Test
    public void anInvalidE_mailIsNotSent() {
        // Built with no intent, so no e-mail is carried over and the field starts empty.
        Activity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        click(screen, R.id.tv_request_code);
        assertEquals(screen.getString(R.string.invalid_email_address), error(screen, R.id.cet_email));
        // The invalid address never reaches the server, so no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
