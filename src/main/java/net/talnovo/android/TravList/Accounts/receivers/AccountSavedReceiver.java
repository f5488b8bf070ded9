package net.talnovo.android.TravList.Accounts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.talnovo.android.TravList.Accounts.Activities.AccountDetailsActivity;
import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.Accounts.Activities.RegisterActivity;
import net.talnovo.android.TravList.Models.Account;

/**
 * Sends an account-saved broadcast on to whichever of three screens registered it; any other
 * screen ignores it.
 */
public class AccountSavedReceiver extends BroadcastReceiver {

    /**
     * The screen that registers this receiver. The context onReceive is given is the one the
     * receiver was registered with, which a host may hand over as the activity's base context
     * rather than the activity, so the screen is kept here.
     */
    private final Context screen;

    public AccountSavedReceiver(Context screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context received, Intent intent) {
        Context context = screen;
        // The "account" extra is cast to Account and passed on, so an absent extra arrives as
        // null.
        if (context instanceof RegisterActivity) {
            ((RegisterActivity) context).onAccountRegistered((Account) intent.getSerializableExtra("account"));
        } else if (context instanceof LoginActivity) {
            ((LoginActivity) context).finishWithLoginResult();
        } else if (context instanceof AccountDetailsActivity) {
            // On the details screen, a broadcast without an "account" extra closes the screen, and
            // one with it shows the new account.
            if (intent != null && intent.getSerializableExtra("account") == null) {
                ((AccountDetailsActivity) context).closeScreen();
            } else if (intent != null && intent.getSerializableExtra("account") != null){
                ((AccountDetailsActivity) context).setAccount((Account) intent.getSerializableExtra("account"));
            }
        }
    }
}
