/*
 * Application class that sets up process-wide services at start and holds static helpers that
 * other code calls without a context. onCreate initialises Firebase and Crashlytics, stores the
 * application context, installs the crash reporter with the analytics tracker, creates the
 * notification channel, schedules an alarm and enqueues a daily sync worker. The alarm and
 * inflater helpers read the static context set in onCreate, so they only work after onCreate has
 * run.
 */
package net.talnovo.android.TravList.Util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.AlarmReceiver;
import net.talnovo.android.TravList.Models.Weather;
import net.talnovo.android.TravList.analytics.CrashReporter;

public class App extends Application implements Configuration.Provider {

    /**
     * Set in onCreate; null until then.
     */
    public static App instance;
    public static HashMap<UUID, Weather> weatherByTrip = new HashMap<>();
    public static final String TAG = App.class.getSimpleName();

    static final Object lock = new Object();
    /**
     * Guarded by lock; the count never drops below zero because an unmatched finish call is
     * ignored.
     */
    private static int backgroundTasks;
    private Tracker tracker;
    /**
     * Application context rather than an activity, so holding it statically outlives activities;
     * null until onCreate.
     */
    private static Context appContext;

    /**
     * Sets the screen name on the tracker before sending, so later hits from the same tracker also
     * carry that screen name.
     */
    public static void trackScreen(final Tracker tracker, final String label) {

        tracker.setScreenName(label);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    public static void trackEventWithValue(final Tracker tracker, String category,
                                           String action, String label, long value) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());

    }

    public static void trackEvent(final Tracker tracker, String category,
                                  String action, String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());

    }


    /**
     * Same value as getContext; both return null if called before onCreate.
     */
    public static Context getAppContext() {

        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Marks the start of work running off the main thread (a sync); each call is paired with
     * finishBackgroundTask.
     */
    public static void startBackgroundTask() {
        synchronized (lock) {
            backgroundTasks++;
        }
    }

    public static void finishBackgroundTask() {
        synchronized (lock) {
            if (backgroundTasks > 0) {
                backgroundTasks--;
            }
        }
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(appContext);

    }

    public static void scheduleAlarm() {
// Construct an intent that will execute the AlarmReceiver
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, AlarmReceiver.class);
        // Request code 0 and the AlarmReceiver intent must match cancelAlarm, so that both build
        // the same PendingIntent and cancel can find it. From API 31 a PendingIntent must state
        // its mutability, so it is immutable from API 23.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                appContext, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The alarm is set five minutes from now: called at 10:00 it fires at 10:05.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 5);

        // Before KitKat the alarm repeats daily without waking the device; from KitKat one exact
        // wake-up alarm fires once and is not repeated here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        Log.d("alarm_set_at", DateUtils.getNowDateTime());

    }

    public static void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                appContext, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        alarmManager.cancel(pendingIntent);

    }

    /**
     * NotificationChannel does not exist before API 26, so the version check keeps older devices
     * from loading it.
     */
    private void createNotificationChannel() {
// Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("252252", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Synchronized so concurrent first calls create one tracker; later calls return the cached
     * one.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // A negative period turns off automatic dispatch, and dry run keeps hits from being
            // sent to the analytics service.
            analytics.setLocalDispatchPeriod(-1);
            analytics.setDryRun(true);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
        }

        return tracker;
    }

    /** WorkManager starts on its first use with this configuration. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (RuntimeException x) {
            x.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        Fabric.with(this, new Crashlytics());
        // Must be set before CrashReporter.install and scheduleAlarm, which read the application
        // context.
        appContext = getApplicationContext();
        CrashReporter.install(appContext, getTracker());
        instance=this;
        createNotificationChannel();
        scheduleAlarm();
        // KEEP leaves an already-enqueued job with this name in place, so each app start does not
        // restart the 24-hour period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("repeating_sync", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(RepeatingSyncWorker.class, 24, TimeUnit.HOURS).build());

    }
}
