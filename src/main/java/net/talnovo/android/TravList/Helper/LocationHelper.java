/*
 * Reads the device's last known position from the network or GPS provider, and shows a dialog that
 * leads to the system location settings. The constructor runs requestLocation at once. That call
 * records which providers are on, registers this object for updates and copies the last known fix
 * into lastLocation and the coordinate fields. The listener callbacks are empty, so the stored fix
 * changes only when requestLocation runs again, and stopLocationUpdates must be called to drop the
 * registrations. The class extends Service but is built directly with a context and returns no
 * binder.
 */
package net.talnovo.android.TravList.Helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.UI.AccountsDialog;

public class LocationHelper extends Service implements LocationListener {

    /**
     * Both start at 0.0 and stay there until a fix is read, so callers should check hasLocation
     * before using them.
     */
    double latitude, longitude;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Set when at least one provider is on; no later call resets it to false.
     */
    boolean locationEnabled = false;
    Location lastLocation;
    protected LocationManager locationManager;

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
        requestLocation();
    }

    public Location requestLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            // Getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled || networkEnabled) {
                locationEnabled = true;
                if (networkEnabled) {
                    // Updates are asked for at most every 2000 ms and after at least 10 m of
                    // movement, with this object as listener.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
                // get location
                if (gpsEnabled && lastLocation == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);


                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();

                        }
                    }


                }
            }

        } catch (Exception e) {
            // Failures such as a missing location permission, which makes the provider calls throw
            // SecurityException, are only printed; the method then returns whatever fix was
            // already stored.
            e.printStackTrace();
        }
        return lastLocation;
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            // A null manager means requestLocation never got as far as getSystemService, so there
            // is nothing to remove.
            locationManager.removeUpdates(LocationHelper.this);
        }
    }

    public double getLatitude() {
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }

        return latitude;
    }

    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    /**
     * True when requestLocation found a fix, so getLatitude and getLongitude hold a position.
     */
    public boolean hasLocation() {
        return lastLocation != null;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void showGpsSettingsDialog() {
        if (context != null) {
            // Does nothing without a context; the yes button leaves the dialog for the system
            // location source settings screen.
            final AccountsDialog dialog = new AccountsDialog(context, 1);
            dialog.show();
            dialog.setMessageText(context.getString(R.string.ad_trips_options_gps_details));
            dialog.setTitleText(context.getString(R.string.ad_trips_options_gps_title));

            dialog.getYesButton().setOnClickListener(new
                                                             View.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(View view) {
                                                                     Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                     context.startActivity(intent);
                                                                     dialog.dismiss();
                                                                 }
                                                             });

            dialog.getNoButton().setOnClickListener(new
                                                            View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the class is used as a plain object.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
