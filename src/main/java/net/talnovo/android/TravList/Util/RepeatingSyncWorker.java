/*
 * WorkManager job that starts a data sync when the device has a network connection. It reads App's
 * static context, so it relies on App.onCreate having run.
 */
package net.talnovo.android.TravList.Util;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import net.talnovo.android.TravList.Services.SyncService;

public class RepeatingSyncWorker extends Worker {
    public RepeatingSyncWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {

        if (AppUtils.isNetworkConnected(App.getAppContext()))
        {

            Log.e("worker_started","worker_started");
            SyncService.startSync(App.getAppContext());

        }
        // Success is returned even when offline, so WorkManager does not retry and the next run is
        // the next periodic one.
        return ListenableWorker.Result.success();
    }
}
