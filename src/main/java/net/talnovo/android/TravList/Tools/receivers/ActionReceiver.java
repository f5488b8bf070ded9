/*
 * Forwards every received broadcast to an ActionListener, whatever the intent carries.
 */
package net.talnovo.android.TravList.Tools.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver{
    ActionListener listener;


    public ActionReceiver() {
    }

    public ActionReceiver(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onAction();
    }

    /**
     * Implemented by the component that registers the receiver and wants one callback per
     * broadcast.
     */
    public interface ActionListener{
        void onAction();
    }
}
