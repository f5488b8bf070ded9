package net.talnovo.android.TravList.Services;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Tools.Activities.Chat.ChatActivity;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;

/**
 * Receives Firebase messages and shows a notification when the settings allow it. Every data
 * message also starts a database sync, and refreshed tokens are handed on for registration.
 */
public class GCMListenerService extends FirebaseMessagingService {

    private Intent createBaseActivityIntent(String thread_GUID, String action) {
        Intent intent = new Intent(this, BaseActivity.class);
        intent.putExtra("guid", thread_GUID);
        intent.putExtra("action", action);
        return intent;
    }

    private void showNotification(String title, String message, String thread_GUID, String action) {
        // create intent
        Intent intent;

        // Action "5" (a message may have none) opens the chat screen, which reads the thread id
        // under "thread_GUID"; BaseActivity reads it under "guid".
        if ("5".equals(action)) {
             intent = createChatIntent(thread_GUID, action);
        } else {
             intent = createBaseActivityIntent(thread_GUID, action);
        }
        // CLEAR_TOP together with SINGLE_TOP reuses a running instance of the target activity
        // through onNewIntent instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code is drawn from 0 to 99. Two notifications that draw the same code share
        // one PendingIntent, and without FLAG_UPDATE_CURRENT the extras already stored are kept.
        // From API 31 a PendingIntent must state its mutability, so it is immutable from API 23.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100 /* Request code */), intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setLargeIcon(getLargeIcon());

            // From Android O a notification is only posted when it names a channel, and channel
            // "252252" must already exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId("252252");
            }
            // The id is also drawn from 0 to 99, so messages usually stack as separate
            // notifications, and an equal id replaces the earlier one.
            notificationManager.notify((int) (Math.random() * 100 /* Request code */), notificationBuilder.getNotification());
    }

    private int getNotificationIcon() {
        // From Lollipop the status bar draws small icons from their alpha only, so the plain
        // variant is used there.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.ic_launcher_dcs_plain : R.drawable.ic_launcher_dcs;
    }
    private Intent createChatIntent(String thread_GUID, String action) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("thread_GUID", thread_GUID);
        intent.putExtra("action", action);
        return intent;
    }

    // decides from the quiet hours settings whether a notification may be shown now.
    private boolean shouldShowNotification() {
        String to = SharedPrefs.getQuietHoursStart(App.getAppContext());
        String from = SharedPrefs.getQuietHoursEnd(App.getAppContext());
        boolean pushEnabled = SharedPrefs.isPushNotificationEnabled(App.getAppContext());
        boolean show = true;

        if (pushEnabled && SharedPrefs.isQuietHoursEnabled(App.getAppContext())) {
            // The variable to holds the quiet-hours start and from holds its end. These are plain
            // string compares, so they order by time only while today's date plus the setting
            // match the format of getNowDateTime. When now lies strictly between end and start,
            // the notification is shown at once.
            if ((DateUtils.getTodayDate() + " " + from).compareTo(DateUtils.getNowDateTime()) < 0 && (DateUtils.getTodayDate() + " " + to).compareTo(DateUtils.getNowDateTime()) > 0) {
                return true;
            }
            // Quiet hours within one day (end after start): before the start they are shown.
            if (from.compareTo(to) > 0) {
                if ((DateUtils.getTodayDate() + " " + from).compareTo(DateUtils.getNowDateTime()) > 0 && (DateUtils.getTodayDate() + " " + to).compareTo(DateUtils.getNowDateTime()) > 0) {
                    return true;
                }
                if ((DateUtils.getTodayDate() + " " + from).compareTo(DateUtils.getNowDateTime()) >= 0 || (DateUtils.getTodayDate() + " " + to).compareTo(DateUtils.getNowDateTime()) >= 0) {
                    show = false;
                }
            } else {
                // Quiet hours across midnight (the defaults, 22:30 to 10:00): outside the span
                // between end and start checked above, it is quiet.
                show = false;
            }
        }
        return show;
    }

    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_dcs);
    }

    /*=================================================*/
    /*  implementation of methods (overriding methods) */
    /*===============================================*/

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages with no data payload are ignored, and no sync is started for them.
        if (message.getData().size() > 0) {
            // Data Type Notification.
            Map<String, String> data = message.getData();
            // getNotification() is null for data-only messages; a missing title shows the app's name.
            String title = data.containsKey("title") ? data.get("title") : message.getNotification() != null ? message.getNotification().getTitle() : null;
            String body = data.containsKey("message") ? data.get("message") : message.getNotification() != null ? message.getNotification().getBody() : null;
            String thread_GUID = null;
            String action = null;
            String push_type = null;

            if (data.containsKey("guid"))
                thread_GUID = data.get("guid");

            if (data.containsKey("action"))
                action = data.get("action");

            if (data.containsKey("push_type"))
                push_type = data.get("push_type");

            // only show notifications when the quiet hours settings allow it
            // and push notifications are enabled.
            if (shouldShowNotification() && SharedPrefs.isPushNotificationEnabled(App.getAppContext())) {

                // A missing push_type counts as silent, so only an explicit non-"silent" type is
                // shown.
                if (push_type != null && !push_type.equals("silent"))
                    showNotification(title, body, thread_GUID, action);
            }
            // to sync the db.
            SyncService.startSync(this);

        }
    }

    @Override
    public void onNewToken(String s) {
        // register the device with the new token
        super.onNewToken(s);
        // The key "token key" must match the extra read in SendDeviceTokenToServer.onHandleIntent.
        Intent intent = new Intent(App.getAppContext(), SendDeviceTokenToServer.class);
        intent.putExtra("token key", s);
        startService(intent);
    }

}
