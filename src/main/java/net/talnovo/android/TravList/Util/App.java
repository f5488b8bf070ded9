package net.talnovo.android.TravList.Util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;

import com.google.android.gms.analytics.h;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.AlarmReceiver;
import net.talnovo.android.TravList.Models.Weather;
import net.talnovo.android.TravList.analytics.CrashReporter;

/**
 * Holds static app-wide state. appContext and instance are set only in onCreate, so the static
 * helpers must not run before the application is created.
 */
public class App extends Application {

    public static App instance;
    public static HashMap<UUID, Weather> tripsById = new HashMap<>();
    public static final String TAG = App.class.getSimpleName();

    static final Object lock = new Object();
    private h tracker;
    private static Context appContext;

    /**
     * Sets the screen name on the tracker, then sends a screen-view hit.
     */
    public static void trackScreen(final h tracker, final String label) {

        tracker.a(label);
        tracker.a(new com.google.android.gms.analytics.e.d().a());

    }


    public static void trackEventWithValue(final h tracker, String category,
                                           String action, String label, long value) {
        tracker.a(new com.google.android.gms.analytics.e.a_2().a(category).b(action).c(label).a(value).a());

    }

    public static void trackEvent(final h tracker, String category,
                                  String action, String label) {
        tracker.a(new com.google.android.gms.analytics.e.a_2().a(category).b(action).c(label).a());

    }


    public static Context getAppContext() {

        return appContext;
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(appContext);

    }

    /**
     * The first alarm fires five minutes from now. Below KitKat it repeats every 24 hours
     * (1000*60*60*24 = 86,400,000 ms). From KitKat on it is a single exact wake-up alarm that does
     * not repeat by itself.
     */
    public static void scheduleAlarm() {
// Construct an intent that will execute the AlarmReceiver
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, AlarmReceiver.class);
        // Request code 0 and the AlarmReceiver intent must match cancelAlarm, so that both build
        // the same PendingIntent and cancel can find it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                appContext, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 5);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000 * 60 * 60 * 24, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        Log.d("alarm_set_at", DateHelper.getNowDateTime());

    }

    public static void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                appContext, 0, intent, 0);
        alarmManager.cancel(pendingIntent);

    }

    private void createNotificationChannel2() {
// Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Notifications posted on API 26+ must use this same channel id string.
            NotificationChannel channel = new NotificationChannel("252252", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Synchronized so the tracker is created only once, even if called from several threads.
     */
    public synchronized h getTracker() {
        if (tracker == null) {
            com.google.android.gms.analytics.d analytics = com.google.android.gms.analytics.d.a(this);
            analytics.a(-1);
            analytics.a(true);
            tracker = analytics.a("UA-XXXXXXXX-X");
        }

        return tracker;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // A RuntimeException here is only logged, so app start continues.
            android.support.d.a_2.a(this);
        } catch (RuntimeException x) {
            x.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.google.firebase.b_2.a(this);
        a.a.a.a.c_2.a(this, new com.crashlytics.android.a_2());
        appContext = getApplicationContext();
        // Needs appContext assigned first, and getTracker builds the tracker on first use.
        CrashReporter.install(appContext, getTracker());
        instance=this;
        createNotificationChannel2();


    }
}
