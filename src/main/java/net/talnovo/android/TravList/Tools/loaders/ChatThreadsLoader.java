/*
 * Loads chat threads from DatabaseHelper, filtered or not according to withFilter, on a background
 * thread. It attaches each thread's unread count and sorts the threads with the most unread
 * messages first. Caching follows the same rules as the other loaders. onStartLoading re-delivers
 * the cached list and reloads when the content has changed or nothing is cached. deliverThreads
 * swaps the cache and clears the replaced list. Reset and cancellation clear the lists they drop.
 */
package net.talnovo.android.TravList.Tools.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.ChatThread;

public class ChatThreadsLoader extends AsyncTaskLoader<List<ChatThread>> {

    private boolean withFilter;
    private List<ChatThread> threads;

    public ChatThreadsLoader(Context context, boolean withFilter) {
        super(context);
        this.withFilter = withFilter;
    }

    private void clearThreads(List<ChatThread> chatThreads) {
        if (chatThreads != null) {
            chatThreads.clear();
        }
    }

    /**
     * Unlike the message and vendor loaders, this returns the database's own list, which may be
     * null. That list is sorted in place, and later clear() calls act on it directly.
     */
    public List<ChatThread> loadThreads() {
        List<ChatThread> list = DatabaseHelper.getInstance().getChatThreads(withFilter);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // The unread count is queried once per thread, so a list of n threads makes n
                // extra database calls.
                int count = (int) DatabaseHelper.getInstance().countUnreadMessagesByThread(list.get(i).getGuid().toString());
                list.get(i).setUnreadCount(count);
            }
            // Comparing rhs with lhs gives descending order: unread counts 0, 5, 2 become 5, 2, 0.
            // Collections.sort is stable, so threads with equal counts keep the database order.
            Collections.sort(list, new Comparator<ChatThread>() {
                @Override
                public int compare(ChatThread lhs, ChatThread rhs) {
                    return Integer.valueOf(rhs.getUnreadCount()).compareTo(lhs.getUnreadCount());
                }
            });
        }
         return list;
    }

    /**
     * A null result is cached as null, so the next onStartLoading forces a new load. The replaced
     * list is cleared only when it is a different object from the new one.
     */
    public void deliverThreads(List<ChatThread> data) {
        if (isReset()) {
            clearThreads(data);
        } else {
            List<ChatThread> oldThreads = this.threads;
            this.threads = data;
            if (isStarted()) {
                super.deliverResult(data);
            }

            if (oldThreads != null && oldThreads != data) {
                clearThreads(oldThreads);
            }
        }
    }

    public void cancelDelivery(List<ChatThread> data) {
        super.onCanceled(data);
        clearThreads(data);
    }

    @Override
    public void deliverResult(List<ChatThread> data) {
        deliverThreads(data);
    }

    @Override
    public List<ChatThread> loadInBackground() {
        return loadThreads();
    }

    @Override
    public void onCanceled(List<ChatThread> data) {
        cancelDelivery(data);
    }

    /**
     * Stops any running load, then drops and clears the cache, so the next start loads from
     * scratch.
     */
    @Override
    protected void onReset() {
        onStopLoading();
        if (threads != null) {
            clearThreads(threads);
            threads = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (threads != null) {
            deliverThreads(threads);
        }
        if (takeContentChanged() || threads == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
