package net.talnovo.android.TravList.Accounts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;

/**
 * Tells the accounts loader that registered it that the stored accounts changed, so it loads
 * them again (at once while started, else when it starts next).
 */
public class AccountChangedReceiver extends BroadcastReceiver {

    private final Loader<?> loader;

    public AccountChangedReceiver(Loader<?> loader) {
        this.loader = loader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While started, this forces a load; otherwise it sets the flag that takeContentChanged
        // reads on the next start.
        loader.onContentChanged();
    }
}
