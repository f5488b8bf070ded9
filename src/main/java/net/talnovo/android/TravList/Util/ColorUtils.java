package net.talnovo.android.TravList.Util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Colour resource lookups.
 */
public class ColorUtils {

    /**
     * The colour value of a colour resource.
     */
    public static int getColor(Context context, int colorRes) {
        // ContextCompat reads the colour through the context's theme on API 23 and later, and
        // without a theme on older versions.
        return ContextCompat.getColor(context, colorRes);
    }
}
