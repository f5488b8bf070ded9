/*
 * Checks each trigger that starts the sync: the alarm and its reschedule on boot, the connectivity
 * broadcast, and RepeatingSyncWorker. It also checks that a failed device-token registration shows
 * a dialog. Each trigger is fired through Robolectric and the main looper is idled so that
 * receivers run. assertSyncStarted then takes the next started service from App.instance's shadow
 * and checks its class and action. Because each check consumes one start, every trigger must start
 * the sync exactly once to keep the following checks aligned.
 */
package net.talnovo.android.TravList.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertActivity;
import net.talnovo.android.TravList.Services.SendDeviceTokenToServer;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.RepeatingSyncWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTriggersTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
    }

    @Test
    public void theAlarmTheNetworkAndTheWorkerEachStartTheSync() throws Exception {
        AlarmManager alarms = App.getAppContext().getSystemService(AlarmManager.class);
        App.scheduleAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm wakes the device and fires more than 4 minutes (240000 ms) after now.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 4 * 60000);
        // the alarm goes off: AlarmReceiver starts the sync
        alarm.operation.send();
        // Idling the main looper lets the broadcast reach its receiver, which starts the service
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertSyncStarted();
        // Cancelling leaves no scheduled alarm, so the alarm found after the boot broadcast must
        // have been set by that broadcast.
        App.cancelAlarm();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // a reboot sets it again
        App.getAppContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // the network comes back
        App.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertSyncStarted();

        // the repeating work runs
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null);
        // doWork is called directly on the test thread, with Runnable::run as an inline executor.
        // It has to return success and start the sync like the other triggers.
        ListenableWorker.Result result = new RepeatingSyncWorker(App.getAppContext(), parameters).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        assertSyncStarted();
    }

    @Test
    public void aFailedRegistrationShowsTheUpdateDialogOnTheScreenShowing() throws Exception {
        Intent intent = new Intent(App.getAppContext(), FlightAlertActivity.class)
                .putExtra("flightSegments", new ArrayList<>()).putExtra("tripName", "Business trip");
        // A FlightAlertActivity with an empty segment list is set up first, so a screen is showing
        // when the dialog appears.
        Robolectric.buildActivity(FlightAlertActivity.class, intent).setup();

        // Without Play services the token is not sent, and the service reports it.
        SendDeviceTokenToServer.startTokenUpdate("fcm-token-2");
        // Running the started services performs the token update. Its failure must show a dialog
        // and leave no device token saved.
        Start.runStartedServices();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(SharedPrefs.getDeviceToken(App.getAppContext()));
    }

    private static void assertSyncStarted() {
        Intent started = shadowOf(App.instance).getNextStartedService();
        assertNotNull(started);
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // The action string has to match exactly. It differs from the action SyncServiceTest sends
        // to SyncService.
        assertEquals("net.talnovo.android.TravList.Accounts.Services.action.BAZ", started.getAction());
    }
}
