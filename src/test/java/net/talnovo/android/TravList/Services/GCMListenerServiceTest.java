/*
 * Robolectric tests of how GCMListenerService handles push messages. Each message is a Bundle
 * built by message, wrapped in a RemoteMessage and passed to a newly created service. The tests
 * then read the notifications posted to the shadow NotificationManager, the services started and
 * the broadcasts sent. setUp gives each test a fresh database, starts StandInServer, clears
 * SyncService.isSyncing and turns on both push notifications and quiet hours. Each test therefore
 * sets its own quiet-hours window through quietHours, or turns quiet hours off, before receiving
 * anything.
 */
package net.talnovo.android.TravList.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertActivity;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.FlightSegment;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GCMListenerServiceTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        // The flag is static, so a value left by an earlier test in the same JVM would otherwise
        // carry over.
        SyncService.isSyncing = false;
        context = App.getAppContext();
        SharedPrefs.setPushNotificationEnabled(context, true);
        SharedPrefs.setQuietHoursEnabled(context, true);
    }

    @Test
    public void aFlightAlertSyncsShowsItsNotificationAndOpensTheFlightsAlerts() throws Exception {
        // No city or country guid is given, so the trip has neither.
        LocalTrip local = new LocalTrip("MS912", 90, null, null);
        // quiet hours are set, later today
        quietHours(60, 120);

        // Action "6" carries the segment's guid, while the trip messages in the next test use
        // action "3" with the trip's guid.
        receive("6", local.segment.getGuid().toString(), "MS912 is delayed");

        List<Notification> notifications = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("MS912 is delayed", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        // the sync it starts saves the flight's alerts, and their broadcast is sent
        Start.runStartedServices();
        // Only after the started services run are the segment's two alerts in the database.
        assertEquals(2, DatabaseHelper.getInstance().getFlightAlertsBySegment(local.segment.getGuid().toString()).size());
        assertTrue(broadcasts().contains("onFlightAlertsSeen"));

        // The notification opens the main screen with the extras the splash forwards, which opens
        // the flight's alerts.
        Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        // The notification's pending intent holds an intent that targets BaseActivity.
        assertEquals(BaseActivity.class.getName(), opened.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the activity it launches
        // is already queued when the next line reads it.
        Activity main = Robolectric.buildActivity(BaseActivity.class, opened).setup().get();
        Intent alerts = shadowOf(main).getNextStartedActivity();
        assertEquals(FlightAlertActivity.class.getName(), alerts.getComponent().getClassName());
        // The extra is cast to a List without a type check; only the first segment's guid is
        // compared.
        List<FlightSegment> segments = (List<FlightSegment>) alerts.getSerializableExtra("flightSegments");
        assertEquals(local.segment.getGuid(), segments.get(0).getGuid());
    }

    @Test
    public void inQuietHoursOrWhenSilentItOnlySyncs() throws Exception {
        LocalTrip local = new LocalTrip("SV1020", 120, null, null);
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        // The window runs from an hour ago to an hour from now, so now falls inside it.
        quietHours(-60, 60);
        receive("3", local.trip.getGuid().toString(), "Your trip changed");
        // quiet hours across midnight, as the defaults are
        quietHours(-60, -120);
        receive("3", local.trip.getGuid().toString(), "Your trip changed");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // getNextStartedService takes the first queued service; it must be SyncService even though
        // no notification was shown.
        assertEquals(SyncService.class.getName(), shadowOf(App.instance).getNextStartedService().getComponent().getClassName());

        // With quiet hours off, only push_type decides whether a notification is posted.
        SharedPrefs.setQuietHoursEnabled(context, false);
        Bundle silent = message("3", local.trip.getGuid().toString(), "Your trip changed");
        silent.putString("push_type", "silent");
        newService().onMessageReceived(new RemoteMessage(silent));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // The same message with push_type "alert" now posts a notification, which shows that the
        // silent type alone held the earlier one back.
        receive("3", local.trip.getGuid().toString(), "Your trip changed");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aDataMessageWithoutTitleOrActionIsShownUnderTheAppsName() {
        SharedPrefs.setQuietHoursEnabled(context, false);
        // The guid is empty and the title null; both keys are then removed, so the bundle carries
        // neither a title nor an action.
        Bundle data = message("3", "", null);
        data.remove("title");
        data.remove("action");
        newService().onMessageReceived(new RemoteMessage(data));
        List<Notification> notifications = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        // With no title in the data, the notification's title is the app_name string.
        assertEquals(context.getString(R.string.app_name), notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SyncService.class.getName(), shadowOf(App.instance).getNextStartedService().getComponent().getClassName());
    }

    /** Quiet hours from and to the given minutes from now. */
    private void quietHours(int startMinutes, int endMinutes) {
        // Only the time of day is written, so a window that passes midnight wraps, as in the
        // quiet-hours test. Locale.US keeps the digits ASCII.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // The long literal keeps the multiplication in long. For example, 60 minutes gives
        // 3,600,000 ms.
        SharedPrefs.setQuietHoursStart(context, time.format(new Date(System.currentTimeMillis() + startMinutes * 60000L)));
        SharedPrefs.setQuietHoursEnd(context, time.format(new Date(System.currentTimeMillis() + endMinutes * 60000L)));
    }

    private void receive(String action, String guid, String title) {
        newService().onMessageReceived(new RemoteMessage(message(action, guid, title)));
    }

    /**
     * Every message carries the same body text and push_type "alert"; a caller that wants a silent
     * push overwrites push_type.
     */
    private static Bundle message(String action, String guid, String title) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", "Tap to see the details");
        data.putString("guid", guid);
        data.putString("action", action);
        data.putString("push_type", "alert");
        return data;
    }

    private static GCMListenerService newService() {
        // create runs onCreate on a new instance for each message, so no service state carries
        // from one message to the next.
        return Robolectric.buildService(GCMListenerService.class).create().get();
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Lists the actions of every broadcast sent so far, in order, with duplicates kept.
        for (Intent intent : shadowOf(App.instance).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }
}
