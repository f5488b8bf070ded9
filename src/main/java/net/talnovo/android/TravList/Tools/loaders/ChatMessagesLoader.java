/*
 * Loads the messages of one chat thread from DatabaseHelper on a background thread through
 * AsyncTaskLoader, and caches the last result. onStartLoading re-delivers the cached list at once.
 * It forces a fresh load when the content has changed or nothing is cached yet. Every result
 * passes through deliverMessages, which swaps the cache, delivers the list while the loader is
 * started and clears the replaced list. Reset and cancellation clear the lists they drop.
 */
package net.talnovo.android.TravList.Tools.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.ChatMessage;

public class ChatMessagesLoader extends AsyncTaskLoader<List<ChatMessage>> {

    private Context context;
    private List<ChatMessage> messages;
    private String threadId;

    public ChatMessagesLoader(Context context, String threadId) {
        super(context);
        this.context = context;
        this.threadId = threadId;
    }

    private void clearMessages(List<ChatMessage> chatThreads) {
        if (chatThreads != null) {
            chatThreads.clear();
        }
    }

    /**
     * Copies into a new list, so a null from the database becomes an empty list. Later clear()
     * calls on the loader's lists then empty only this copy.
     */
    public List<ChatMessage> loadMessages() {
        List<ChatMessage> list = new ArrayList<>();
        List<ChatMessage> fromDb = DatabaseHelper.getInstance().getChatMessages(threadId);
        if (fromDb != null) {
            list.addAll(fromDb);
        }
        return list;
    }

    /**
     * After a reset, arriving data is cleared and dropped. Otherwise the old list is cleared only
     * when it is a different object. onStartLoading re-delivers the same cached list, and clearing
     * it would empty the data just delivered.
     */
    public void deliverMessages(List<ChatMessage> data) {
        if (isReset()) {
            clearMessages(data);
        } else {
            List<ChatMessage> oldMessages = this.messages;
            this.messages = data;
            if (isStarted()) {
                super.deliverResult(data);
            }

            if (oldMessages != null && oldMessages != data) {
                clearMessages(oldMessages);
            }
        }
    }

    /**
     * A result from a cancelled load is never cached, so it is cleared here.
     */
    public void cancelDelivery(List<ChatMessage> data) {
        super.onCanceled(data);
        clearMessages(data);
    }

    @Override
    public void deliverResult(List<ChatMessage> data) {
        deliverMessages(data);
    }

    @Override
    public List<ChatMessage> loadInBackground() {
        return loadMessages();
    }

    @Override
    public void onCanceled(List<ChatMessage> data) {
        cancelDelivery(data);
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (messages != null) {
            clearMessages(messages);
            messages = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (messages != null) {
            deliverMessages(messages);
        }
        if (takeContentChanged() || messages == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
