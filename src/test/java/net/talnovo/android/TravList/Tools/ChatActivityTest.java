package net.talnovo.android.TravList.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ChatMessage;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatActivity;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private DatabaseHelper db;
    private Account account;
    private Vendor vendor;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        db = DatabaseHelper.getInstance();
        account = Chats.primaryAccount("traveller@example.com");
        vendor = Chats.vendor("Desert Tours");
        Chats.tripWith(account, vendor);
    }

    private ChatActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static List<String> shownTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_message)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsTheThreadInOrderMarksItSeenAndShowsAMessageThatArrivesByPush() throws Exception {
        ChatThread thread = Chats.thread(account, vendor);
        Chats.message(thread, "Your hotel is confirmed", false, 2000);
        Chats.message(thread, "Hello, is my hotel booked?", true, 1000);
        Chats.message(thread, "Thank you!", true, 3000);
        assertEquals(1, db.countUnreadMessagesByThread(thread.getUUID().toString()));

        Intent intent = new Intent(App.getAppContext(), ChatActivity.class).putExtra("thread_GUID", thread.getUUID().toString());
        ChatActivity activity = open(intent);
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        TestData.await(() -> list.getChildCount() == 3);

        assertEquals("[Hello, is my hotel booked?, Your hotel is confirmed, Thank you!]", shownTexts(list).toString());
        assertEquals("traveller@example.com", ((TextView) activity.findViewById(R.id.tv_email_address)).getText().toString());
        assertEquals(0, db.countUnreadMessagesByThread(thread.getUUID().toString()));

        // the sync stores a message the push announced
        Chats.message(thread, "Your transfer is at 9", false, 4000);
        TestData.await(() -> list.getChildCount() == 4);
        assertEquals("Your transfer is at 9", shownTexts(list).get(3));
    }

    @Test
    public void aTypedMessageStartsTheThreadAndIsKeptForTheNextSyncButABlankOneIsNot() throws Exception {
        // an earlier sync: the message synced then is not sent again
        SharedPrefs.saveSyncData(DateUtils.getUptimeSeconds(), App.getAppContext());
        Intent intent = new Intent(App.getAppContext(), ChatActivity.class)
                .putExtra("accountGUID", account.getUUID().toString())
                .putExtra("vendorGUID", vendor.getUUID().toString());
        ChatActivity activity = open(intent);
        EditText field = activity.findViewById(R.id.et_message_to_send);

        field.setText("   ");
        activity.findViewById(R.id.tv_send).performClick();
        assertNull(db.getChatThreadByVendorAndAccount(vendor.getUUID().toString(), account.getUUID().toString()));
        assertEquals(0, db.getChatMessageDao().countOf());

        field.setText(" Can I add a night? ");
        activity.findViewById(R.id.tv_send).performClick();
        ChatThread thread = db.getChatThreadByVendorAndAccount(vendor.getUUID().toString(), account.getUUID().toString());
        assertNotNull(thread);
        List<ChatMessage> toSync = db.getChatMessagesToSync();
        assertEquals(1, toSync.size());
        assertEquals("Can I add a night?", toSync.get(0).getText());
        assertEquals(toSync.get(0).getUUID(), db.getChatMessages(thread.getUUID().toString()).get(0).getUUID());
        assertEquals(1, db.getChatThreadsToSync().size());
        assertEquals("", field.getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        TestData.await(() -> list.getChildCount() == 1);
    }
}
