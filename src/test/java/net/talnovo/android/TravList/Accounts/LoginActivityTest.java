/*
 * Robolectric tests for the login screen against the server started in setUp. A successful login
 * stores the account and closes with RESULT_OK, and the account becomes primary only when no
 * primary exists yet. A wrong password shows the server's message and stores nothing, form checks
 * stop bad input before any request, and the links to register and forgot password carry the typed
 * address or can be hidden.
 */
package net.talnovo.android.TravList.Accounts;

import static net.talnovo.android.TravList.Accounts.ServerAccounts.click;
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
import android.view.View;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.ForgotPasswordActivity;
import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.Accounts.Activities.RegisterActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity screen;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields before tapping login, so each call sends exactly the values given.
     */
    private void logIn(String email, String password) {
        type(screen, R.id.cet_email, email);
        type(screen, R.id.cet_password, password);
        click(screen, R.id.tv_login);
    }

    @Test
    public void theRightPasswordSavesTheAccountAsPrimaryAndCloses() throws Exception {
        String email = freshEmail();
        serverAccount(email, "secret1");
        logIn(email, "secret1");

        TestData.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent carries loginResult set to true.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("loginResult", false));
        Account primary = DatabaseHelper.getInstance().getPrimaryAccount();
        // With no account stored before, the new one becomes primary.
        assertEquals(email, primary.getEmail());
    }

    @Test
    public void aFurtherAccountIsNotMadePrimary() throws Exception {
        // An account already on the device, not yet activated, holds the primary place.
        Account first = deviceAccount(freshEmail(), "secret1", false);
        String email = freshEmail();
        serverAccount(email, "other22");
        logIn(email, "other22");

        // Both conditions are waited for, so the stored accounts are read only after the new one
        // is saved.
        TestData.await(() -> screen.isFinishing() && !DatabaseHelper.getInstance().getNonPrimaryAccounts().isEmpty());
        assertEquals(first.getUUID(), DatabaseHelper.getInstance().getPrimaryAccount().getUUID());
        // The new account is stored as non-primary while first stays primary.
        assertEquals(email, DatabaseHelper.getInstance().getNonPrimaryAccounts().get(0).getEmail());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        String email = freshEmail();
        serverAccount(email, "secret1");
        // secret2 differs from the password set on the server, so the login is refused.
        logIn(email, "secret2");

        TestData.await(() -> "The e-mail address or the password is wrong.".equals(dialogMessage()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        // A refused login stores no account, so there is no primary.
        assertNull(DatabaseHelper.getInstance().getPrimaryAccount());
    }

    @Test
    public void theFormChecksShowTheirMessagesAndSendNothing() {
        // An address ending at @ fails the form's address check.
        logIn("sara@", "secret1");
        assertEquals(screen.getString(R.string.invalid_email_address), error(screen, R.id.cet_email));

        logIn(freshEmail(), "12345");
        // The password message is formatted with the minimum, 6, so the five-character 12345 is
        // refused.
        assertEquals(screen.getString(R.string.min_text_length, "6"), error(screen, R.id.cet_password));

        // No dialog means neither bad form reached the server.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void itLeadsToRegisterAndForgotPasswordUnlessRegisterIsHidden() {
        type(screen, R.id.cet_email, "sara@example.com");
        click(screen, R.id.tv_forgot_password);
        Intent forgot = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // The typed address is passed on in the emailAddress extra.
        assertEquals("sara@example.com", forgot.getStringExtra("emailAddress"));

        click(screen, R.id.tv_register);
        assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The hideRegister extra set to true hides the register link.
        Intent fromWelcome = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("hideRegister", true);
        LoginActivity hidden = Robolectric.buildActivity(LoginActivity.class, fromWelcome).setup().get();
        assertEquals(View.GONE, hidden.findViewById(R.id.tv_register).getVisibility());
    }
}
