/*
 * Passes a refresh broadcast on to the screen that registered this receiver. The concrete type of
 * the registering context picks the call: the trip details screen refreshes its selected segment,
 * and either flight alert screen runs onComplete. A context of any other type is ignored.
 */
package net.talnovo.android.TravList.FlightAlert.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertActivity;
import net.talnovo.android.TravList.FlightAlert.Activities.FlightAlertDetails;
import net.talnovo.android.TravList.TripDetails.Activities.TripDetailsActivity;

public class RefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof TripDetailsActivity)
            ((TripDetailsActivity) context).refreshSelectedSegment();
        else if (context instanceof FlightAlertActivity)
            ((FlightAlertActivity) context).onComplete();
        else if (context instanceof FlightAlertDetails)
            ((FlightAlertDetails) context).onComplete();
    }
}
