/*
 * Checks the chat history list. It shows one row per thread, with the vendor name, the last
 * message and its time, the unread count and the account email, followed by a row that links to
 * archived threads. Threads and messages are stored through the Chats helpers, and each check
 * waits with TestData.await until the RecyclerView has laid out the expected rows. Archiving and
 * unarchiving go through the chat screen's menu, and the history list shows the change when it
 * resumes. The archive view is the same activity opened with the "arch" extra.
 */
package net.talnovo.android.TravList.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ChatThread;
import net.talnovo.android.TravList.Models.Vendor;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatActivity;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatHistoryActivity;
import net.talnovo.android.TravList.Util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
    }

    /**
     * Returns the text of the TextView with the given id inside one row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThreadsWithLastMessageAndUnreadCountOpensOneAndArchivesAndUnarchivesIt() throws Exception {
        Account account = Chats.primaryAccount("traveller@example.com");
        Vendor desert = Chats.vendor("Desert Tours");
        Vendor oasis = Chats.vendor("Oasis Travel");
        ChatThread oasisThread = Chats.thread(account, oasis);
        // Both Oasis messages come from the vendor, so that thread has 2 unread.
        Chats.message(oasisThread, "Your visa is ready", false, 1500);
        Chats.message(oasisThread, "Please bring your passport", false, 2000);
        ChatThread desertThread = Chats.thread(account, desert);
        // Desert ends with 1 unread and its last message at 1500. Oasis, with 2 unread and its
        // last message at 2000, must come first.
        Chats.message(desertThread, "Is breakfast included?", true, 1000);
        // sent in the same second as a message of the other thread
        Chats.message(desertThread, "Yes, every day", false, 1500);

        ActivityController<ChatHistoryActivity> controller = Robolectric.buildActivity(ChatHistoryActivity.class).setup();
        ChatHistoryActivity history = controller.get();
        RecyclerView list = history.findViewById(R.id.rv_chat_history);
        // two threads, newest last message first, and the row that leads to the archive
        TestData.await(() -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("Oasis Travel", text(first, R.id.tv_corporation));
        assertEquals("Please bring your passport", text(first, R.id.last_message));
        assertEquals("2", text(first, R.id.tv_new_messages));
        // The time shown is the last message's createdAt, here 2000, formatted by DateUtils.
        assertEquals(DateUtils.formatHourMinute(2000), text(first, R.id.tv_last_hour));
        assertEquals("traveller@example.com", text(first, R.id.tv_user));
        View second = list.getChildAt(1);
        assertEquals("Desert Tours", text(second, R.id.tv_corporation));
        assertEquals("Yes, every day", text(second, R.id.last_message));
        assertEquals("1", text(second, R.id.tv_new_messages));
        // The third row is the archive link, hidden while no thread is archived.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_archived_threads).getVisibility());

        // opening a thread and archiving it there
        first.findViewById(R.id.ll_box).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(oasisThread.getUUID().toString(), open.getStringExtra("thread_GUID"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The archive item in the chat screen's menu moves the thread to the archive.
        shadowOf(chat).clickMenuItem(R.id.action_archive);
        chat.finish();

        // After resuming, the history must drop Oasis and show the archive link.
        controller.pause().resume();
        TestData.await(() -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.tv_archived_threads).getVisibility() == View.VISIBLE);
        assertEquals("Desert Tours", text(list.getChildAt(0), R.id.tv_corporation));
        list.getChildAt(1).findViewById(R.id.tv_archived_threads).performClick();
        Intent archive = shadowOf(history).getNextStartedActivity();
        // The link reopens the same activity with arch set to true, which lists archived threads.
        assertTrue(archive.getBooleanExtra("arch", false));

        ActivityController<ChatHistoryActivity> archivedController = Robolectric.buildActivity(ChatHistoryActivity.class, archive).setup();
        ChatHistoryActivity archived = archivedController.get();
        RecyclerView archivedList = archived.findViewById(R.id.rv_chat_history);
        TestData.await(() -> archivedList.getChildCount() == 1);
        assertEquals("Oasis Travel", text(archivedList.getChildAt(0), R.id.tv_corporation));

        // unarchiving empties the archive, which closes when the user comes back to it
        archivedList.getChildAt(0).findViewById(R.id.ll_box).performClick();
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(archived).getNextStartedActivity()).setup().get();
        // The same menu item on an archived thread takes it out again, leaving no thread archived.
        shadowOf(chat).clickMenuItem(R.id.action_archive);
        assertEquals(0, DatabaseHelper.getInstance().countArchivedChatThreads());
        chat.finish();
        archivedController.pause().resume();
        // On coming back to an archive that is now empty, the activity closes itself.
        TestData.await(archived::isFinishing);
    }

    @Test
    public void threadsWithMoreUnreadMessagesComeFirstAndTheListFollowsNewOnesAfterTurning() throws Exception {
        Account account = Chats.primaryAccount("traveller@example.com");
        ChatThread desert = Chats.thread(account, Chats.vendor("Desert Tours"));
        // Desert gets 1 unread message, its last at 1000.
        Chats.message(desert, "Your visa is ready", false, 1000);
        ChatThread oasis = Chats.thread(account, Chats.vendor("Oasis Travel"));
        // Oasis's only message is the user's own, so it has no unread messages even though its
        // last message is newer.
        Chats.message(oasis, "Thank you!", true, 2000);
        ActivityController<ChatHistoryActivity> controller = Robolectric.buildActivity(ChatHistoryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_chat_history);
        TestData.await(() -> list.getChildCount() == 3);
        // Unread count comes before recency: Desert, with 1 unread at 1000, leads Oasis, with 0
        // unread at 2000.
        assertEquals("Desert Tours", text(list.getChildAt(0), R.id.tv_corporation));

        // turned, then two answers from Oasis arrive
        controller.recreate();
        RecyclerView turned = controller.get().findViewById(R.id.rv_chat_history);
        Chats.message(oasis, "Your room is ready", false, 3000);
        // Oasis now has 2 unread against Desert's 1, so it must move to the top.
        Chats.message(oasis, "Breakfast is at 7", false, 3100);
        TestData.await(() -> turned.getChildCount() == 3 && "Oasis Travel".equals(text(turned.getChildAt(0), R.id.tv_corporation)));
    }
}
