/*
 * Checks the tools tab of the home screen against stored chat data. A thread with one message
 * passed true and two passed false is stored, and the unread counter must read 2. A further
 * message passed false must raise the count to 3 while the tab stays open. The chat entry and the
 * currency entry must then start the chat history screen and the converter.
 */
package net.talnovo.android.TravList.Tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatHistoryActivity;
import net.talnovo.android.TravList.Tools.Activities.CurrencyConverter.CurrencyConverterActivity;
import net.talnovo.android.TravList.Tools.home.ToolsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
    }

    @Test
    public void showsTheUnreadCountAndLeadsToTheChatsAndTheCurrencyConverter() throws Exception {
        Account account = Chats.primaryAccount("traveller@example.com");
        Vendor vendor = Chats.vendor("Desert Tours");
        ChatThread thread = Chats.thread(account, vendor);
        // Only the two messages passed false make up the expected count of 2, so this one is not
        // counted as unread.
        Chats.message(thread, "Hello", true, 1000);
        Chats.message(thread, "Welcome!", false, 1100);
        Chats.message(thread, "How can we help?", false, 1200);

        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_tools);
        // Selecting the tab commits the fragment through the main looper, and idling runs that
        // commit so the tag lookup below finds its view.
        shadowOf(Looper.getMainLooper()).idle();
        View tools = home.getSupportFragmentManager().findFragmentByTag("toolsFragment").getView();
        TextView unread = tools.findViewById(R.id.tv_unread_messages);
        assertEquals(home.getString(R.string.chat_notification_alerts, 2), unread.getText().toString());

        // a message the sync stores updates the count
        Chats.message(thread, "Your tickets are ready", false, 1300);
        // The counter is not read straight away: the check is retried until the text shows 3,
        // because the new message reaches the screen later.
        TestData.await(() -> unread.getText().toString().equals(home.getString(R.string.chat_notification_alerts, 3)));

        tools.findViewById(R.id.ll_chat).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // intent started by the converter entry.
        assertEquals(ChatHistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.ll_currency).performClick();
        assertEquals(CurrencyConverterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
