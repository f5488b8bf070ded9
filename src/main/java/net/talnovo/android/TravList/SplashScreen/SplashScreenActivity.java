/*
 * Shows a full-screen splash for two seconds, then opens either the welcome screen or, once
 * registration has been skipped, the base screen with any notification extras. During onCreate it
 * starts crash reporting, sends the device token, copies the database, applies first-run defaults
 * and starts syncing. The delayed message then launches the next screen and finishes the splash.
 */
package net.talnovo.android.TravList.SplashScreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Services.SendDeviceTokenToServer;
import net.talnovo.android.TravList.Services.SyncService;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Welcome.Activities.WelcomeActivity;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Only message 1234 is handled; onCreate posts it with a 2000 ms delay.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1234) {
                launchIntent(buildTargetIntent());
                finish();
            }

        }
    };

    private void launchIntent(Intent intent) {
        startActivity(intent);
    }

    private Intent buildTargetIntent() {
        Intent intent;
        // The guid and action extras are forwarded only when both keys are present; a lone key is
        // dropped.
        if (!SharedPrefs.isRegisterSkipped(this))
            intent = new Intent(this, WelcomeActivity.class);
        else {
            intent = new Intent(this, BaseActivity.class);
            if (getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                if (extras.containsKey("guid") && extras.containsKey("action")) {
                    intent.putExtra("guid", extras.getString("guid"));
                    intent.putExtra("action", extras.getString("action"));
                }
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    private void setDefaultTimes() {
        SharedPrefs.setQuietHoursStart(App.getAppContext(), "22:30:00");
        SharedPrefs.setQuietHoursEnd(App.getAppContext(), "10:00:00");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        SendDeviceTokenToServer.sendToken();

        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Log.d("ceva", "Key: " + key + " Value: " + getIntent().getExtras().getString(key));
            }
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // The database is copied before either sync service below starts.
        databaseHelper.ensureDatabaseCopied();

        // An empty quiet-hours start marks the first launch, so the default times, enabled
        // notifications and the one-time import happen only then.
        if (SharedPrefs.getQuietHoursStart(this).equals("")) {
            setDefaultTimes();
            SharedPrefs.setPushNotificationEnabled(this, true);
            // The bundled reference data (cities, countries, airports...) is imported once.
            net.talnovo.android.TravList.Base.SyncService.startSync(this);
        }

        // This sync starts on every launch, unlike the first-run import above.
        SyncService.startSync(App.getAppContext());

        handler.sendEmptyMessageDelayed(1234, 2000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops the delayed launch if the splash closes within the
        // two seconds.
        handler.removeMessages(1234);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
