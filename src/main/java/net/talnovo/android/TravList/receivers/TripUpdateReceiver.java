/*
 * Reacts to a trip update broadcast by asking the given trips loader to reload, then refreshing
 * whichever screen received it. The broadcast may carry a "tripFromManual" flag and a serialized
 * Trip. When the flag is set and the receiving context is a BaseActivity, that activity is asked
 * to open the trip and also refresh its tabs.
 */
package net.talnovo.android.TravList.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.TripDetails.Activities.TripDetailsActivity;
import net.talnovo.android.TravList.TripOptions.TripOptionsActivity;
import net.talnovo.android.TravList.trips.adapters.TripsLoader;

public class TripUpdateReceiver extends BroadcastReceiver {

    /**
     * May be null; onReceive checks it before use.
     */
    TripsLoader loader;

    public TripUpdateReceiver(TripsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean tripFromManual = false;
        Trip trip = null;
        if (intent != null) {
            // A failure while reading the extras is only logged. Processing then goes on with the
            // defaults (false, null) or with any value read before the failure.
            try {
                if (intent.hasExtra("tripFromManual"))
                    tripFromManual = intent.getBooleanExtra("tripFromManual", false);
                if (intent.hasExtra("trip"))
                    trip = (Trip) intent.getSerializableExtra("trip");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (loader != null) {
            loader.onContentChanged();
        }
        // Example: a set flag with a TripOptionsActivity context fails this test and falls through
        // to reloadTrip below. A missing "trip" extra passes null to openTripWhenReady.
        if (context instanceof BaseActivity && tripFromManual) {
            BaseActivity activity = (BaseActivity) context;
            activity.openTripWhenReady(trip);
            activity.updateTabsState();
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).updateTabsState();
            } else if (context instanceof TripOptionsActivity) {
                ((TripOptionsActivity) context).reloadTrip();
            } else if (context instanceof TripDetailsActivity) {
                ((TripDetailsActivity) context).loadData();
            }
        }
    }
}
