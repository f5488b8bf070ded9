package net.talnovo.android.TravList.Tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.Accounts.Activities.RegisterActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.SampleTrips;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatActivity;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatHistoryActivity;
import net.talnovo.android.TravList.Util.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Taken after freshDatabase, so it is this test's helper and not one left over from an earlier
     * test.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        db = DatabaseHelper.getInstance();
    }

    private ChatActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Reads the rows now attached as children, in screen order; callers wait on the child count
     * first.
     */
    private static List<String> shownTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_message)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsTheThreadInOrderMarksItSeenAndShowsAMessageThatArrivesByPush() throws Exception {
        Account account = Chats.primaryAccount("traveller@example.com");
        Vendor vendor = Chats.vendor("Desert Tours");
        Chats.tripWith(account, vendor);
        ChatThread thread = Chats.thread(account, vendor);
        // Stored out of order, so the list must sort by createdAt. Times 1000, 2000 and 3000 give
        // the user's question, the confirmation, then the thanks.
        Chats.message(thread, "Your hotel is confirmed", false, 2000);
        Chats.message(thread, "Hello, is my hotel booked?", true, 1000);
        Chats.message(thread, "Thank you!", true, 3000);
        // Only the vendor's message counts as unread, because both of the user's messages carry
        // the account as sender.
        assertEquals(1, db.countUnreadMessagesByThread(thread.getUUID().toString()));

        Intent intent = new Intent(App.getAppContext(), ChatActivity.class).putExtra("thread_GUID", thread.getUUID().toString());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // Runs the main looper until three rows are laid out.
        TestData.await(() -> list.getChildCount() == 3);

        assertEquals("[Hello, is my hotel booked?, Your hotel is confirmed, Thank you!]", shownTexts(list).toString());
        assertEquals("traveller@example.com", ((TextView) activity.findViewById(R.id.tv_email_address)).getText().toString());
        // Opening the thread marks its one unread message as seen.
        assertEquals(0, db.countUnreadMessagesByThread(thread.getUUID().toString()));

        // turned, then the sync stores a message the push announced
        controller.recreate();
        RecyclerView turned = controller.get().findViewById(R.id.recycle_view);
        // createdAt 4000 is later than every other message, so it must be the last of four rows.
        Chats.message(thread, "Your transfer is at 9", false, 4000);
        TestData.await(() -> turned.getChildCount() == 4);
        assertEquals("Your transfer is at 9", shownTexts(turned).get(3));

        // the traveller answers: the list holds the new message
        ((EditText) controller.get().findViewById(R.id.et_message_to_send)).setText("See you then");
        controller.get().findViewById(R.id.tv_send).performClick();
        // Checked on the adapter without waiting: the sent message is in the list as soon as Send
        // is tapped.
        assertEquals(5, turned.getAdapter().getItemCount());
    }

    @Test
    public void withNoVendorToWriteToNothingIsSent() throws Exception {
        // A random service GUID matches no stored trip service, so the screen has no vendor to
        // write to.
        Intent intent = new Intent(App.getAppContext(), ChatActivity.class).putExtra("trip_service_GUID", UUID.randomUUID().toString());
        ChatActivity activity = open(intent);
        ((EditText) activity.findViewById(R.id.et_message_to_send)).setText("Hello?");
        activity.findViewById(R.id.tv_send).performClick();
        assertEquals(0, db.getChatMessageDao().countOf());
    }

    @Test
    public void aMessageTypedToTheVendorOfATripLoadedByCodeReachesTheServerButABlankOneIsNotSent() throws Exception {
        // a new user registers and logs in, then loads the agency's trip by its code
        StandInServer.start();
        // The random UUID makes the address new on each run.
        String email = "traveller-" + UUID.randomUUID() + "@example.com";
        Chats.fill(RegisterActivity.class, R.id.tv_register, R.id.cet_first_name, "Sara", R.id.cet_last_name, "Haddad",
                R.id.cet_email, email, R.id.cet_password, "secret1", R.id.cet_confirm_password, "secret1");
        TestData.await(() -> db.getPrimaryAccount() != null);
        standin.Accounts.activate(email);
        Activity login = Chats.fill(LoginActivity.class, R.id.tv_login, R.id.cet_email, email, R.id.cet_password, "secret1");
        // Login is complete when the activity finishes itself.
        TestData.await(login::isFinishing);
        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();
        SampleTrips.loadByCode(history, "AWL702");

        // Chat, +, the trip's vendor
        history.findViewById(R.id.add_chat).performClick();
        // The + button starts the vendor picker, and Start.next builds that screen as the system
        // would.
        Activity vendors = Start.next(history);
        RecyclerView list = vendors.findViewById(R.id.rv_agency);
        // The loaded trip brings exactly one vendor.
        TestData.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.ll_item_view).performClick();
        ChatActivity activity = (ChatActivity) Start.next(vendors);
        EditText field = activity.findViewById(R.id.et_message_to_send);
        field.setText("   ");
        activity.findViewById(R.id.tv_send).performClick();
        // A message of only spaces stores nothing.
        assertEquals(0, db.getChatMessageDao().countOf());
        field.setText(" Can I add a night? ");
        activity.findViewById(R.id.tv_send).performClick();
        // The field is emptied after a send.
        assertEquals("", field.getText().toString());
        RecyclerView sent = activity.findViewById(R.id.recycle_view);
        TestData.await(() -> sent.getChildCount() == 1);

        // the sync the send starts takes it to the server, where the account's other phone gets it
        Start.runStartedServices();
        // A new hardware id and last_sync 0 ask for all of the account's data, as a phone that has
        // never synced would.
        JSONObject otherPhone = new JSONObject(TestData.post("https://server.example/v1/sync", "{\"hardware_id\":\"" + UUID.randomUUID()
                + "\",\"last_sync\":0,\"data\":{\"account\":{\"" + db.getPrimaryAccount().getUUID() + "\":{}}}}"));
        assertEquals("Can I add a night?", otherPhone.getJSONObject("data").getJSONArray("chat_message").getJSONObject(0).getString("message"));
    }
}
