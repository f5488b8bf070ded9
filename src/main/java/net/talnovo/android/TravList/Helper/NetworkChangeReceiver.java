/*
 * On a connectivity change that leaves the device connected, starts a sync and, when the
 * registering context is a BaseActivity, asks it to refresh its fragments. A change to no
 * connection does nothing.
 */
package net.talnovo.android.TravList.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(AppUtils.isNetworkConnected(context)){
            SyncService.startSync(App.getAppContext());
            if (context instanceof BaseActivity)
                ((BaseActivity) context).refreshFragments();
        }
    }
}
