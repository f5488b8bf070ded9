package net.talnovo.android.TravList.Base.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import net.talnovo.android.TravList.Base.Activities.BaseActivity;

/**
 * Forwards the "weatherData" map carried by the broadcast to the receiving {@link BaseActivity}.
 */
public class WeatherDataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other context, such as the application context, ignores the broadcast; the extra is
        // passed on as is, even when it is missing.
        if (context instanceof BaseActivity)
            ((BaseActivity) context).onWeatherLoaded(
                    (HashMap) intent.getSerializableExtra("weatherData"));
    }
}
