/*
 * Answers every broadcast it gets, whatever the intent holds, by passing the context to
 * SendDeviceTokenToServer.showUpdateDialog.
 */
package net.talnovo.android.TravList.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.talnovo.android.TravList.Services.SendDeviceTokenToServer;

public class FailedRegistrationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SendDeviceTokenToServer.showUpdateDialog(context);
    }
}
