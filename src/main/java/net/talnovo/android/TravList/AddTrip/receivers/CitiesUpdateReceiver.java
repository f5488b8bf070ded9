/*
 * Holds the CityCursorLoader that creates it and registers it for the "citiesUpdated" action; its
 * onReceive body is empty, so broadcasts leave the loader untouched.
 */
package net.talnovo.android.TravList.AddTrip.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.talnovo.android.TravList.AddTrip.loaders.CityCursorLoader;

/**
 * Receiver registered by CityCursorLoader for
 * city update broadcasts.
 */

public class CitiesUpdateReceiver extends BroadcastReceiver {

    CityCursorLoader loader;

    public CitiesUpdateReceiver(CityCursorLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
