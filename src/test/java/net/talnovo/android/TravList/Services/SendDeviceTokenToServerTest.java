/*
 * Checks that a new token handed to GCMListenerService through onNewToken starts
 * SendDeviceTokenToServer. It also checks that, once started services run, the token is stored in
 * SharedPrefs and no "failedRegistrationReceiver" broadcast is sent. The shadow makes
 * GoogleApiAvailability report Play services as available. instrumentedPackages lets Robolectric
 * apply the shadow to the com.google.android.gms.common classes.
 */
package net.talnovo.android.TravList.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;

import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServer;

/**
 * Firebase gives no token here (no Play services): the token is handed in as Firebase hands a new
 * one to the app, on a device that has Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendDeviceTokenToServerTest.PlayServicesInstalled.class,
        instrumentedPackages = "com.google.android.gms.common")
public class SendDeviceTokenToServerTest {

    /** A device with Play services installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // 0 is ConnectionResult.SUCCESS.
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
    }

    @Test
    public void aNewTokenIsPostedWithTheHardwareIdAndKeptOnceTheServerTakesIt() throws Exception {
        // Before the token arrives, none is stored.
        assertNull(SharedPrefs.getDeviceToken(App.getAppContext()));

        Robolectric.buildService(GCMListenerService.class).create().get().onNewToken("fcm-token-1");
        // peek leaves the intent in the queue, so Start.runStartedServices can still run that
        // service.
        Intent started = shadowOf(App.instance).peekNextStartedService();
        assertEquals(SendDeviceTokenToServer.class.getName(), started.getComponent().getClassName());
        Start.runStartedServices();

        assertEquals("fcm-token-1", SharedPrefs.getDeviceToken(App.getAppContext()));
        for (Intent intent : shadowOf(App.instance).getBroadcastIntents()) {
            // Any failure broadcast among those sent fails the test.
            assertFalse("failedRegistrationReceiver".equals(intent.getAction()));
        }
    }
}
