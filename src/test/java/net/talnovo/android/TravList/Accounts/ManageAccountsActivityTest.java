/*
 * Checks the account management screen under Robolectric against a fresh database and the running
 * StandInServer. The primary account fills the header, the other accounts fill the list, and
 * clicks open the details or login screens. Accounts are registered on the server and saved on the
 * device through ServerAccounts, either before the screen is built or while it shows.
 */
package net.talnovo.android.TravList.Accounts;

import static net.talnovo.android.TravList.Accounts.ServerAccounts.click;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.deviceAccount;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.freshEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.AccountDetailsActivity;
import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.Accounts.Activities.ManageAccountsActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ManageAccountsActivityTest {

    @Before
    public void setUp() throws Exception {
        // The database is cleared first so no account from an earlier test becomes the primary
        // one; the server must run for the requests deviceAccount sends.
        TestData.freshDatabase();
        StandInServer.start();
    }

    private static String text(ManageAccountsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next activity the screen started, checks its class by name and returns the Account
     * passed as the "account" extra, or null when the intent carries none. Each call consumes one
     * started intent, so two clicks need two calls in the same order.
     */
    private static Account opened(ManageAccountsActivity screen, String className) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(className, intent.getComponent().getClassName());
        return (Account) intent.getSerializableExtra("account");
    }

    @Test
    public void listsThePrimaryAndTheOtherAccountsAndOpensTheirDetails() throws Exception {
        // deviceAccount makes this first account primary because no primary exists yet; its last
        // argument only decides activation, so the second account lands in the list rather than
        // the header.
        Account primary = deviceAccount(freshEmail(), "secret1", true);
        Account other = deviceAccount(freshEmail(), "secret1", false);
        ManageAccountsActivity screen = Robolectric.buildActivity(ManageAccountsActivity.class).setup().get();
        // The expected name is the first and last name serverAccount registers for every account.
        assertEquals("Sara Haddad", text(screen, R.id.tv_primary_name));
        assertEquals(primary.getEmail(), text(screen, R.id.tv_primary_email));

        RecyclerView list = screen.findViewById(R.id.rv_accounts);
        // The list is filled asynchronously, so the test waits until the adapter exists and
        // exactly one row, the non-primary account, is bound.
        TestData.await(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals(other.getEmail(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_email)).getText().toString());

        // The row click and then the header click give two started intents, read back in that
        // order.
        list.getChildAt(0).performClick();
        assertEquals(other.getUUID(), opened(screen, AccountDetailsActivity.class.getName()).getUUID());
        click(screen, R.id.rl_primary_account);
        assertEquals(primary.getUUID(), opened(screen, AccountDetailsActivity.class.getName()).getUUID());
    }

    @Test
    public void withNoAccountItSaysSoAndAddingOneOpensTheLogin() throws Exception {
        ManageAccountsActivity screen = Robolectric.buildActivity(ManageAccountsActivity.class).setup().get();
        assertEquals(screen.getString(R.string.no_user_logged_in), text(screen, R.id.tv_primary_name));
        // With no primary account, the header click only shows a toast and starts no activity.
        click(screen, R.id.rl_primary_account);
        assertEquals(screen.getString(R.string.no_account_details), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        click(screen, R.id.tv_add_account);
        // The add button opens the login screen without an account extra, so opened returns null.
        assertNull(opened(screen, LoginActivity.class.getName()));
    }

    @Test
    public void theListFollowsAccountsSavedWhileItShows() throws Exception {
        // Only a primary account exists, and the list leaves the primary out, so it starts empty.
        deviceAccount(freshEmail(), "secret1", true);
        ManageAccountsActivity screen = Robolectric.buildActivity(ManageAccountsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_accounts);
        TestData.await(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());

        // A second account saved while the screen shows is not primary, since one exists, and the
        // list must pick it up without the screen being rebuilt.
        deviceAccount(freshEmail(), "secret1", true);
        TestData.await(() -> list.getAdapter().getItemCount() == 1);
    }
}
