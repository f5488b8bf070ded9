/*
 * Checks a first launch on an empty database. The splash leads to the welcome screen, the default
 * quiet hours and the push setting are in shared preferences, and background sync is scheduled
 * both as an alarm and as unique repeating work.
 */
package net.talnovo.android.TravList.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import net.talnovo.android.TravList.Helper.AlarmReceiver;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.RepeatingSyncWorker;
import net.talnovo.android.TravList.Welcome.Activities.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
    }

    @Test
    public void freshInstallGoesFromTheSplashToWelcomeWithDefaultQuietHours() throws Exception {
        // Runs the splash, the services it started and its two-second wait, then opens whatever
        // screen it started next.
        Activity screen = Start.launch(null);

        assertTrue(screen instanceof WelcomeActivity);
        assertEquals("22:30:00", SharedPrefs.getQuietHoursStart(App.getAppContext()));
        assertEquals("10:00:00", SharedPrefs.getQuietHoursEnd(App.getAppContext()));
        assertTrue(SharedPrefs.isPushNotificationEnabled(App.getAppContext()));

        // the background sync is scheduled: the alarm, and the repeating work
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(App.getAppContext().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm's PendingIntent wraps an intent whose component must be AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The future is read with get(). Exactly one entry under the unique name shows that the
        // work was enqueued once.
        List<WorkInfo> work = WorkManager.getInstance(App.getAppContext()).getWorkInfosForUniqueWork("repeating_sync").get();
        assertEquals(1, work.size());
        // WorkManager tags each request with its worker's class name, which identifies the worker
        // here.
        assertTrue(work.get(0).getTags().contains(RepeatingSyncWorker.class.getName()));
        // Not finished means the work is still enqueued, running or blocked, rather than
        // succeeded, failed or cancelled.
        assertFalse(work.get(0).getState().isFinished());
    }
}
