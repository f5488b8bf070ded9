package net.talnovo.android.TravList.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.talnovo.android.TravList.Util.App;

/**
 * Sets the sync alarm again after a reboot, as an exact alarm does not survive one, and clears the
 * server time difference, which was taken against the old uptime, so the next sync takes it anew.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        App.scheduleAlarm();
        SharedPrefs.setServerTimeOffset(context, 0);
    }
}
