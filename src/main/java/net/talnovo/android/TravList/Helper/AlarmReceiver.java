/*
 * When an alarm fires, starts a sync with the application context, but only if the network is
 * connected at that moment; otherwise nothing runs until the next alarm.
 */
package net.talnovo.android.TravList.Helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class AlarmReceiver extends WakefulBroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.isNetworkConnected(context))
            SyncService.startSync(App.getAppContext());
    }
}
