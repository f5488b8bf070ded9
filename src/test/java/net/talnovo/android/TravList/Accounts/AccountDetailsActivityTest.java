/*
 * Robolectric tests for the account details screen, each opened with an Account passed in the
 * intent and run against the server started in setUp. Accounts come from
 * ServerAccounts.deviceAccount, whose third argument marks them activated or not. Checks then read
 * the stored row again by UUID, so they see what the screen saved rather than the object it was
 * given. The tests cover editing names, setting the primary account, uploading a photo, resending
 * activation and logging out.
 */
package net.talnovo.android.TravList.Accounts;

import static net.talnovo.android.TravList.Accounts.ServerAccounts.click;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.deviceAccount;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.freshEmail;
import static net.talnovo.android.TravList.Accounts.ServerAccounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.AccountDetailsActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;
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
public class AccountDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
    }

    private static AccountDetailsActivity open(Account account) {
        // The screen reads the account from the extra named account.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountDetailsActivity.class).putExtra("account", account);
        return Robolectric.buildActivity(AccountDetailsActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, int field) {
        return ((CustomEditText) screen.findViewById(field)).getEditTextString();
    }

    /**
     * Fetches a fresh copy from the database, so changes made by the screen are visible.
     */
    private static Account stored(Account account) {
        return DatabaseHelper.getInstance().findAccountByGuid(account.getUUID());
    }

    @Test
    public void showsTheAccountAndSavesEditedNames() throws Exception {
        String email = freshEmail();
        Account account = deviceAccount(email, "secret1", true);
        AccountDetailsActivity screen = open(account);
        assertEquals("Sara", text(screen, R.id.cet_first_name));
        assertEquals("Haddad", text(screen, R.id.cet_last_name));
        assertEquals(email, text(screen, R.id.cet_email));
        // For an activated account the all trips row shows, and the save row stays hidden until a
        // field changes.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_all_trips).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_save_changes).getVisibility());

        type(screen, R.id.cet_first_name, "Salma");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_save_changes).getVisibility());
        click(screen, R.id.tv_save_changes);
        // Saving hides the save row again, which marks the end of the request; the stored name
        // joins first and last names with one space.
        TestData.await(() -> screen.findViewById(R.id.tv_save_changes).getVisibility() == View.GONE);
        assertEquals("Salma Haddad", stored(account).getName());
    }

    @Test
    public void anotherAccountCanBeSetPrimary() throws Exception {
        Account first = deviceAccount(freshEmail(), "secret1", true);
        Account second = deviceAccount(freshEmail(), "secret1", true);
        AccountDetailsActivity screen = open(second);
        TextView label = screen.findViewById(R.id.txt_confirm_code);
        // For an account that is not primary, this label offers to make it primary.
        assertEquals(screen.getString(R.string.set_as_primary), label.getText().toString());

        label.performClick();
        // The label hides once the change is done; after that second is primary in the database
        // and first no longer is.
        TestData.await(() -> label.getVisibility() == View.GONE);
        assertEquals(second.getUUID(), DatabaseHelper.getInstance().getPrimaryAccount().getUUID());
        assertFalse(stored(first).isPrimary());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_all_trips).getVisibility());
    }

    @Test
    public void uploadsAPhotoChosenFromTheGallery() throws Exception {
        Account account = deviceAccount(freshEmail(), "secret1", true);
        AccountDetailsActivity screen = open(account);
        click(screen, R.id.tv_change_image);
        click(screen, R.id.txt_gallery);
        Intent picker = shadowOf(screen).getNextStartedActivity();

        // An 8 by 8 PNG in a temp file serves as the chosen photo; PNG is lossless, so the quality
        // of 100 is ignored.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picker's result back to the screen as if the user chose the file, with its URI
        // as the data.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The stored image becomes a server URL that contains the account UUID, and the upload's
        // progress dialog is closed.
        TestData.await(() -> stored(account).getImage().startsWith("https://api.example/"));
        assertTrue(stored(account).getImage().contains(account.getUUID().toString()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAccountNotYetActivatedIsReadOnlyAndCanResendItsActivation() throws Exception {
        Account account = deviceAccount(freshEmail(), "secret1", false);
        AccountDetailsActivity screen = open(account);
        // An account not yet activated can't be edited.
        assertFalse(((CustomEditText) screen.findViewById(R.id.cet_first_name)).getEditText().isEnabled());
        TextView label = screen.findViewById(R.id.txt_confirm_code);
        assertEquals(screen.getString(R.string.resend_activation_email), label.getText().toString());

        // Its progress is cancelled before the request has run.
        assertFalse(TestData.cancelLoading(label::performClick).isShowing());

        // A second tap runs the request to its end, which the closing of its progress dialog
        // marks.
        label.performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        TestData.await(() -> !sending.isShowing());
    }

    @Test
    public void logsOutAndTheNextAccountBecomesPrimary() throws Exception {
        Account first = deviceAccount(freshEmail(), "secret1", true);
        Account second = deviceAccount(freshEmail(), "secret1", true);
        // Opens the primary account; the check below that first ends soft-deleted shows that this
        // is first.
        AccountDetailsActivity screen = open(DatabaseHelper.getInstance().getPrimaryAccount());
        shadowOf(screen).clickMenuItem(R.id.action_logout);
        // Idles the main looper so the logout question is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.log_out_alert_details), ((TextView) ask.findViewById(R.id.txt_dialog_text)).getText().toString());

        ask.findViewById(R.id.txt_yes).performClick();
        TestData.await(screen::isFinishing);
        // Logging out soft-deletes the account rather than removing its row, and the other account
        // takes over as primary.
        assertTrue(stored(first).isSoftDelete());
        assertEquals(second.getUUID(), DatabaseHelper.getInstance().getPrimaryAccount().getUUID());
    }
}
