/*
 * Checks the vendor list opened from the tools. Only vendors with a trip of the account are
 * listed; a third vendor with no trip is left out. Desert Tours must come before Oasis Travel,
 * although Oasis's trip is stored first. Tapping a row starts the chat screen with the account and
 * vendor GUIDs. Once two accounts travel with the same vendor, a dialog must first pick the
 * traveller.
 */
package net.talnovo.android.TravList.Tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatActivity;
import net.talnovo.android.TravList.Tools.Activities.Chat.VendorListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VendorListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
    }

    @Test
    public void listsTheVendorsOfTheTripsAndOpensTheChatWithTheChosenOne() throws Exception {
        Account account = Chats.primaryAccount("traveller@example.com");
        Vendor desert = Chats.vendor("Desert Tours");
        Vendor oasis = Chats.vendor("Oasis Travel");
        // This vendor has no trip, so the awaited count of 2 rows also proves it is left out.
        Chats.vendor("Nobody's Agency");
        Chats.tripWith(account, oasis);
        Chats.tripWith(account, desert);

        VendorListActivity activity = Robolectric.buildActivity(VendorListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_agency);
        // The adapter is set and filled later, so the wait checks for a non-null adapter before it
        // counts the rows.
        TestData.await(() -> list.getAdapter() != null && list.getChildCount() == 2);

        assertEquals("Desert Tours", ((TextView) list.getChildAt(0).findViewById(R.id.tv_agency_name)).getText().toString());
        assertEquals("Oasis Travel", ((TextView) list.getChildAt(1).findViewById(R.id.tv_agency_name)).getText().toString());

        list.getChildAt(1).findViewById(R.id.ll_item_view).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Both extras carry the UUIDs as strings, so the comparison uses toString.
        assertEquals(account.getUUID().toString(), chat.getStringExtra("accountGUID"));
        assertEquals(oasis.getUUID().toString(), chat.getStringExtra("vendorGUID"));

        // a colleague travels with Oasis too: the traveller is picked in the dialog, then Desert's only account is used
        Chats.tripWith(Chats.primaryAccount("colleague@example.com"), oasis);
        list.getChildAt(1).findViewById(R.id.ll_item_view).performClick();
        // Idling lets the account dialog show before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_users_accounts)).performItemClick(null, 1, 1);
        assertEquals(account.getUUID().toString(), shadowOf(activity).getNextStartedActivity().getStringExtra("accountGUID"));
        // Desert has a trip with only one account, so no dialog appears and the intent carries
        // that account directly.
        list.getChildAt(0).findViewById(R.id.ll_item_view).performClick();
        assertEquals(account.getUUID().toString(), shadowOf(activity).getNextStartedActivity().getStringExtra("accountGUID"));
    }
}
