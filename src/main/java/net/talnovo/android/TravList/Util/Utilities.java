package net.talnovo.android.TravList.Util;

import android.view.View;

/**
 * Small view helpers.
 */
public class Utilities {

    /**
     * Hides the soft keyboard shown for the view.
     */
    public static void hideKeyboard(View view) {
        // This only delegates, so any change in behaviour belongs in AppUtils.hideKeyboard.
        AppUtils.hideKeyboard(view);
    }
}
