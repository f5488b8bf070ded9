/*
 * Forwards every received broadcast to a ReloadListener, whatever the intent carries.
 */
package net.talnovo.android.TravList.Tools.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReloadReceiver extends BroadcastReceiver{
    ReloadListener listener;


    public ReloadReceiver(ReloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onComplete();
    }

    /**
     * Called once for each broadcast that the registered receiver gets.
     */
    public interface ReloadListener{
        void onComplete();
    }
}
