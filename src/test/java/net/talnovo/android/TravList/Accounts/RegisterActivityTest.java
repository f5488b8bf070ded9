/*
 * Drives the registration screen through its form. A valid form registers with the StandInServer,
 * saves an unactivated primary account and opens its details; when opened with
 * closeAfterRegistration, it instead closes with RESULT_OK. Invalid input must show field errors
 * with no dialog and no saved account, and a refused or failed request must show its message in a
 * dialog. Each test starts from a fresh database and a screen built by setUp, which one test
 * replaces with a screen built from its own intent.
 */
package net.talnovo.android.TravList.Accounts;

import static net.talnovo.android.TravList.Accounts.ServerAccounts.click;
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.AccountDetailsActivity;
import net.talnovo.android.TravList.Accounts.Activities.ManageAccountsActivity;
import net.talnovo.android.TravList.Accounts.Activities.RegisterActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The controller is kept so a test can take the screen through pause, stop and destroy itself.
     */
    private ActivityController<RegisterActivity> controller;
    private RegisterActivity screen;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        screen = controller.get();
    }

    /**
     * Overwrites all five fields on every call, so repeated calls on one screen never keep an
     * earlier value, and then presses Register.
     */
    private void fill(String first, String last, String email, String password, String confirmation) {
        type(screen, R.id.cet_first_name, first);
        type(screen, R.id.cet_last_name, last);
        type(screen, R.id.cet_email, email);
        type(screen, R.id.cet_password, password);
        type(screen, R.id.cet_confirm_password, confirmation);
        click(screen, R.id.tv_register);
    }

    @Test
    public void aValidFormCreatesThePrimaryAccountAndOpensItsConfirmation() throws Exception {
        String email = freshEmail();
        fill("Sara", "Haddad", email, "secret1", "secret1");

        // Registration runs asynchronously; the started details activity is only peeked, not
        // consumed, so Start.next can still take it below.
        TestData.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The account registration saved is the primary one and stays unactivated, which is why
        // the details screen offers to resend the activation e-mail.
        Account saved = DatabaseHelper.getInstance().getPrimaryAccount();
        assertEquals(email, saved.getEmail());
        assertEquals("Sara Haddad", saved.getName());
        assertFalse(saved.isActivated());

        Activity details = Start.next(screen);
        assertTrue(details instanceof AccountDetailsActivity);
        TextView confirmation = details.findViewById(R.id.txt_confirm_code);
        assertEquals(screen.getString(R.string.resend_activation_email), confirmation.getText().toString());
        assertEquals(View.VISIBLE, confirmation.getVisibility());

        // Registered from inside the app: no Log out, Register is gone, and closing opens Manage accounts.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy(); // as the system ends a finished screen
        // Saving the account as primary again after the register screen is destroyed must start
        // nothing from it; idling the main looper runs any pending work before the check that no
        // new intent appeared.
        DatabaseHelper.getInstance().saveAsPrimaryAccount(saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A bare MenuBuilder lets the options menu be built and inspected without a toolbar.
        Menu menu = new MenuBuilder(details);
        details.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_logout).isVisible());
        details.finish();
        assertTrue(Start.next(details) instanceof ManageAccountsActivity);
    }

    @Test
    public void fromTheWelcomeScreenItClosesWithOk() throws Exception {
        // With this extra the screen acts as opened from the welcome screen and returns a result
        // instead of opening the details.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("closeAfterRegistration", true);
        screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        fill("Sara", "Haddad", freshEmail(), "secret1", "secret1");

        // Registration finishes the screen asynchronously, so the result code is read only after
        // that.
        TestData.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(DatabaseHelper.getInstance().getPrimaryAccount().isPrimary());
    }

    @Test
    public void theFormChecksShowTheirMessagesAndSendNothing() {
        // Each step breaks one rule and uses a fresh e-mail, so the asserted error belongs to that
        // field; the one-letter names fail the minimum length of 2 given to the message.
        fill("S", "Haddad", freshEmail(), "secret1", "secret1");
        assertEquals(screen.getString(R.string.min_text_length, "2"), error(screen, R.id.cet_first_name));

        fill("Sara", "H", freshEmail(), "secret1", "secret1");
        assertEquals(screen.getString(R.string.min_text_length, "2"), error(screen, R.id.cet_last_name));

        fill("Sara", "Haddad", "sara.example.com", "secret1", "secret1");
        assertEquals(screen.getString(R.string.invalid_email_address), error(screen, R.id.cet_email));

        // "short" fails the length check in both fields, and the password field's error is
        // checked; the next step keeps a valid password and breaks only the confirmation, then the
        // last step only makes the two differ.
        fill("Sara", "Haddad", freshEmail(), "short", "short");
        assertEquals(screen.getString(R.string.password_length_error), error(screen, R.id.cet_password));

        fill("Sara", "Haddad", freshEmail(), "secret1", "short");
        assertEquals(screen.getString(R.string.password_length_error), error(screen, R.id.cet_confirm_password));

        fill("Sara", "Haddad", freshEmail(), "secret1", "secret2");
        assertEquals(screen.getString(R.string.passwords_not_matching), error(screen, R.id.cet_confirm_password));

        // No dialog and no primary account show that none of the invalid forms got as far as a
        // request's dialog or a saved account.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(DatabaseHelper.getInstance().getPrimaryAccount());
    }

    @Test
    public void anE_mailAlreadyRegisteredShowsTheServersMessage() throws Exception {
        String email = freshEmail();
        // Registering the address on the server first makes the app's own registration of it a
        // duplicate.
        serverAccount(email, "secret1");
        fill("Sara", "Haddad", email, "secret1", "secret1");

        // The dialog shows the server's own text unchanged.
        TestData.await(() -> "An account with this e-mail address already exists.".equals(dialogMessage()));
        assertNull(DatabaseHelper.getInstance().getPrimaryAccount());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // a request that fails (here, with no connection) shows its failure too
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the request fails, and the dialog shows the app's
        // unreachable-server string rather than a server message; again no account is saved.
        fill("Sara", "Haddad", freshEmail(), "secret1", "secret1");
        TestData.await(() -> screen.getString(R.string.the_server_could_not_be_reached).equals(dialogMessage()));
        assertNull(DatabaseHelper.getInstance().getPrimaryAccount());
    }
}
