/*
 * Static helpers that check runtime permissions for calendar, phone calls, storage, camera and
 * fine location against an Activity, and return true only when access is already granted. When a
 * permission is missing, a helper either shows an explanation dialog whose positive button opens
 * the app's settings page, or asks the system with the caller's request code. Both paths return
 * false, and the system's answer reaches the activity's onRequestPermissionsResult under that
 * code. The dialog is chosen when shouldShowRequestPermissionRationale is true, that is after an
 * earlier denial. The storage check also opens the image source menu of AccountDetailsActivity
 * once access is granted.
 */
package net.talnovo.android.TravList.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Accounts.Activities.AccountDetailsActivity;

public class PermissionHelper {

    public PermissionHelper() {
    }

    /**
     * Needs both WRITE_CALENDAR and READ_CALENDAR but handles one per call, write first. Example:
     * with neither granted, the call requests WRITE_CALENDAR alone and returns false; once it is
     * granted, the next call requests READ_CALENDAR.
     */
    public static boolean requestCalendarPermission(final Activity activity, int permissionCode) {
        boolean hasReadPermission = false;

        String permission;

        // True when either calendar permission is missing; write granted and read denied enters
        // it, while both granted goes straight to true.
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED)) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {

                    // The assignment in the condition sets which permission the else branch
                    // requests, here READ_CALENDAR.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission = Manifest.permission.READ_CALENDAR)) {
                        final AlertDialog.Builder alertBuilder =
                                new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

                        alertBuilder.setTitle(R.string.ad_calendar_permission_title);
                        alertBuilder.setMessage(R.string.ad_calendar_permission_details);
                        // The positive button leaves the app for its settings page; cancel, with a
                        // null listener, only closes the dialog.
                        alertBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openAppSettings(activity);
                            }
                        });
                        alertBuilder.setNegativeButton(R.string.cancel, null);
                        alertBuilder.show();

                        hasReadPermission = false;
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{
                                        permission
                                },
                                permissionCode);

                        hasReadPermission = false;
                    }

                } else {
                    hasReadPermission = false;
                }
            } else {
                // Here WRITE_CALENDAR is missing; it is handled whether or not read is granted,
                // and the same string is reused by the request below.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission = Manifest.permission.WRITE_CALENDAR)) {
                    final AlertDialog.Builder alertBuilder =
                            new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

                    alertBuilder.setTitle(R.string.ad_calendar_permission_title);
                    alertBuilder.setMessage(R.string.ad_calendar_permission_details);
                    alertBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openAppSettings(activity);
                        }
                    });
                    alertBuilder.setNegativeButton(R.string.cancel, null);
                    alertBuilder.show();

                    hasReadPermission = false;
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{
                                    permission
                            },
                            permissionCode);

                    hasReadPermission = false;
                }
            }

        } else {
            // Only with both calendar permissions granted does the method return true.
            hasReadPermission = true;
        }
        return hasReadPermission;
    }

    /**
     * Open the app's details page in system settings.
     */
    private static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with the app's own package name selects this app's details page.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Request call phone permission from user.
     */
    public static boolean checkCallPhonePermission(final Activity activity, int permissionCode) {
        boolean hasCallPermission = false;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // True after the user denied once without choosing not to be asked again; then only
            // the settings dialog appears and no system request is made on this call.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CALL_PHONE)) {
                final AlertDialog.Builder alertBuilder =
                        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

                alertBuilder.setTitle(R.string.ad_phone_permission_title);
                alertBuilder.setMessage(R.string.ad_phone_permission_details);
                alertBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openAppSettings(activity);
                    }
                });
                alertBuilder.setNegativeButton(R.string.cancel, null);
                alertBuilder.show();
            } else {
                // Requests CALL_PHONE alone under the caller's code.
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.CALL_PHONE
                        },
                        permissionCode);
            }

            // False for both the dialog and the request path; a later check after the grant
            // returns true.
            hasCallPermission = false;
        } else {
            hasCallPermission = true;
        }

        return hasCallPermission;
    }

    /**
     * Request storage permission from user.
     */
    public static boolean checkStoragePermission(final Activity activity, int permissionCode) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

                // Unlike the other helpers, this dialog uses literal English text and can't be
                // dismissed by back or an outside touch, only by its two buttons.
                dialog.setTitle("Storage permission");
                dialog.setCancelable(false);
                dialog.setMessage(
                        "You've explicitly denied authorization for this application, " +
                                "or Storage permission is disabled in Settings. You can enable it " +
                                "from Settings.");
                dialog.setPositiveButton(R.string.settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openAppSettings(activity);
                            }
                        });
                // The cancel listener is empty, so the button only closes the dialog.
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                dialog.show();
            } else {
                // Asks for WRITE_EXTERNAL_STORAGE alone; the answer comes back to the activity
                // under permissionCode.
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        permissionCode);
            }

            return false;
        } else {
            // When access is already granted and the caller is an AccountDetailsActivity, this
            // check itself opens the image source menu before returning true.
            if (activity instanceof AccountDetailsActivity)
                ((AccountDetailsActivity) activity).openImageSourceMenu();

            return true;
        }
    }

    /**
     * Request camera permission from user.
     */
    public static boolean checkCameraPermission(final Activity activity, int permissionCode) {
        boolean hasCameraPermission = false;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {

                final AlertDialog.Builder alertBuilder =
                        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

                alertBuilder.setTitle(R.string.ad_camera_permission_title);
                alertBuilder.setMessage(R.string.ad_camera_permission_details);
                alertBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openAppSettings(activity);
                    }
                });
                alertBuilder.setNegativeButton(R.string.cancel, null);
                alertBuilder.show();

            } else {
                // The request code passes through unchanged, so the activity's result callback can
                // tell which request this was.
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.CAMERA
                        },
                        permissionCode);
            }

            hasCameraPermission = false;
        } else {
            hasCameraPermission = true;
        }

        return hasCameraPermission;
    }

    /**
     * Camera permission for scanning QR codes; same as checkCameraPermission.
     */
    public static boolean hasPermission(final Activity activity, int permissionCode) {
        // Forwards to checkCameraPermission with the same code, so its result and dialogs are the
        // camera ones.
        return checkCameraPermission(activity, permissionCode);
    }

    /**
     * Request location permission from user.
     */
    public static boolean requestLocationPermission(final Activity activity, int permissionCode) {
        boolean hasLocationPermission = false;

        // Only ACCESS_FINE_LOCATION is checked and requested, so a grant of coarse location alone
        // still counts as missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                final AlertDialog.Builder alertBuilder =
                        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

                alertBuilder.setTitle(R.string.ad_location_permission_title);
                alertBuilder.setMessage(R.string.ad_location_permission_details);
                alertBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openAppSettings(activity);
                    }
                });
                alertBuilder.setNegativeButton(R.string.cancel, null);
                alertBuilder.show();


            } else {
                // Requests fine location alone; false is returned below on this path as on the
                // dialog path.
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        permissionCode);
            }

            hasLocationPermission = false;
        } else {
            hasLocationPermission = true;
        }

        return hasLocationPermission;
    }
}
