package net.talnovo.android.TravList.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Welcome.Activities.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
    }

    @Test
    public void freshInstallGoesFromTheSplashToWelcomeWithDefaultQuietHours() throws Exception {
        Activity screen = Start.launch(null);

        assertTrue(screen instanceof WelcomeActivity);
        assertEquals("22:30:00", SharedPrefs.getQuietHoursStart(App.getAppContext()));
        assertEquals("10:00:00", SharedPrefs.getQuietHoursEnd(App.getAppContext()));
        assertTrue(SharedPrefs.isPushNotificationEnabled(App.getAppContext()));
    }
}
