package net.talnovo.android.TravList.Helper;

import android.content.Intent;

/**
 * Intents for sharing with other apps.
 */
public class ShareIntents {

    /**
     * A plain-text share of the given text (e.g. a trip link), for a chooser.
     */
    public static Intent createShareIntent(String text) {
        // ACTION_SEND with the text/plain type lets any app that accepts shared text answer.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
