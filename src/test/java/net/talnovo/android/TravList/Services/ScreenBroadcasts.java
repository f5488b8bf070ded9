package net.talnovo.android.TravList.Services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.talnovo.android.TravList.Util.App;

import org.robolectric.shadows.ShadowApplication;

/**
 * A device hands a receiver that a screen registered the screen itself as its context; Robolectric
 * hands it the sender's (here the application's), so the app's receivers that act on their screen
 * (WeatherDataReceiver, RefreshReceiver...) do nothing there. This delivers the broadcasts sent so
 * far with an action to the registered receivers as a device does, with the screen showing (the
 * only one that registered them) as their context.
 */
public final class ScreenBroadcasts {

    private ScreenBroadcasts() {
    }

    /**
     * Goes through every intent with the action that has been sent so far, including any an
     * earlier call already delivered. Each receiver whose filter matches gets each intent once.
     */
    public static void deliver(Activity screen, String action) {
        ShadowApplication app = shadowOf(App.instance);
        for (Intent intent : app.getBroadcastIntents()) {
            if (!action.equals(intent.getAction())) continue;
            for (ShadowApplication.Wrapper receiver : app.getRegisteredReceivers()) {
                if (receiver.intentFilter.matchAction(action)) {
                    receiver.broadcastReceiver.onReceive(screen, intent);
                }
            }
        }
        // Runs what the receivers posted to the main looper, so their results are in place when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
