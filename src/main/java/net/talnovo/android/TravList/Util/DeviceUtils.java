package net.talnovo.android.TravList.Util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device capability checks.
 */
public class DeviceUtils {

    /**
     * True when the device has any camera, front or back.
     */
    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY also counts external cameras, not only the front and back ones.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
