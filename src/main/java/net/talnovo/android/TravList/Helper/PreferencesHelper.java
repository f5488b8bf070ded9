package net.talnovo.android.TravList.Helper;

import android.content.Context;

/**
 * Preference writes of the welcome screens; stored where SharedPrefs reads them.
 */
public class PreferencesHelper {

    /**
     * Records that the welcome flow is done (registered, logged in or skipped), read back by
     * SharedPrefs.isRegisterSkipped.
     */
    public static void setRegisterSkipped(boolean skipped, Context context) {
        // Only forwards the call, so the write lands in the same store that SharedPrefs reads.
        SharedPrefs.setRegisterSkipped(skipped, context);
    }
}
