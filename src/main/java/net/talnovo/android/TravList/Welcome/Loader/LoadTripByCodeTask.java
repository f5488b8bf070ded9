/*
 * Asks the server for a trip by manual code or by guid, imports the returned trip, then closes or
 * advances the calling screen and broadcasts the stored trip. buildParams records the first
 * parameter and the shared flag in fields that onResult and the broadcast read later, so it has to
 * run before a result is handled. The broadcast looks the trip up in the local database, so it
 * only finds the trip once the import is done.
 */
package net.talnovo.android.TravList.Welcome.Loader;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.UUID;

import net.talnovo.android.TravList.AddTrip.Activities.AddManualCodeActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Services.ServerRequestTask;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Welcome.Activities.WelcomeActivity;

public class LoadTripByCodeTask extends ServerRequestTask {

    /**
     * The code or guid sent to the server, used again to find the imported trip locally; it stays
     * null until buildParams runs, and while null nothing is broadcast.
     */
    private String importedTripGuid = null;
    boolean sharedTrip = false;

    public LoadTripByCodeTask(Context context, String code) {
        super(context, code);

    }

    private Trip findImportedTrip() {
        // check the input
        // if the length > 7, then assume its of type guid, so we go for a trip instance
        // else load the trip of the manual code
        Trip trip = null;
        // Longer than seven characters is treated as a guid: a 36-character UUID string goes to
        // getTripByGuid, while a six-letter code is upper-cased and looked up with getTripByCode.
        // A long string that fails UUID parsing returns null.
        if (importedTripGuid != null && importedTripGuid.length() > 7) {
            UUID tripGuid = null;
            try {
                tripGuid = UUID.fromString(importedTripGuid);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
                return null;
            }

            trip = DatabaseHelper.getInstance().getTripByGuid(tripGuid);

        } else if (importedTripGuid != null) {
            trip = DatabaseHelper.getInstance().getTripByCode(importedTripGuid.toUpperCase());
        }

        return trip;
    }

    private void broadcastImportedTrip() {
        // broadcasts the imported trip
        if (importedTripGuid != null) {
            Trip trip = findImportedTrip();
            if (trip != null) {
                Intent intent = new Intent();
                // Receivers get the trip itself plus a flag marking it as added manually, under
                // the trip_updated_manual action.
                intent.putExtra("tripFromManual", true);
                intent.putExtra("trip", trip);
                intent.setAction("trip_updated_manual");
                App.getAppContext().sendBroadcast(intent);
            }
        }
    }

    @Override
    public String getUrl() {
        return "https://trips.example/v1/load-trip-by-code";
    }

    @Override
    public HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> hc = new HashMap<>();
        // One parameter is sent as a manual code; exactly two mean a guid plus the shared value,
        // and sharedTrip is set so onResult imports the trip as shared.
        if (params == null || params.length != 2) {
            hc.put("code", params[0]);
        } else {
            hc.put("guid", params[0]);
            hc.put("shared_trip", params[1]);
            sharedTrip = true;
        }
        importedTripGuid = params[0];
        hc.put("os", "Android");
        return hc;
    }

    @Override
    public void onResult(String result) {
        // A null result, the error flag, cancellation or a parseable error response all show the
        // response and skip the import, dismissal, screen change and broadcast.
        if (result == null || hasError || isCancelled() || super.parseResponseOrError(result) != null) {
            super.showResponse(result);
            return;
        }

        // The import has to finish before broadcastImportedTrip() so the broadcast can find the trip locally.
        AppUtils.importSync(result, sharedTrip);

        getDialog().dismiss();

        // activity finished if trip is added successfully
        if (this.context instanceof AddManualCodeActivity) {
            ((AddManualCodeActivity) this.context).finish();
        } else if(this.context instanceof  WelcomeActivity){
            ((WelcomeActivity) this.context).openBaseScreen();
        }

        broadcastImportedTrip();
    }
}
