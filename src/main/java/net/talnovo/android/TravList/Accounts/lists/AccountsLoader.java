/*
 * Loads the accounts that DatabaseHelper returns as non-primary on a background thread, and keeps
 * the last list so a restarted loader can deliver it at once. From the first start until reset, it
 * listens for "account_saved" broadcasts through an AccountChangedReceiver, whose content-change
 * signal makes the loader reload, either at once while started or on its next start. Each new list
 * replaces the cached one, and the old list is emptied in place, so a consumer must drop the old
 * list once a new one arrives.
 */
package net.talnovo.android.TravList.Accounts.lists;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import net.talnovo.android.TravList.Accounts.receivers.AccountChangedReceiver;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;

public class AccountsLoader extends AsyncTaskLoader<List<Account>> {

    private AccountChangedReceiver accountReceiver;

    private List<Account> data;

    public AccountsLoader(Context context) {
        super(context);
    }

    /**
     * Empties the list object itself, so any holder of the same reference sees it empty too.
     */
    private void clearList(List<Account> data) {
        if (data != null)
            data.clear();
    }

    @Override
    public List<Account> loadInBackground() {
        return loadAccounts();
    }

    @Override
    public void deliverResult(List<Account> data) {
        setData(data);
    }

    @Override
    public void onCanceled(List<Account> data) {
        handleCanceled(data);
    }

    @Override
    protected void onReset() {
        onStopLoading();

        if (data != null) {
            clearList(data);
            data = null;
        }

        if (accountReceiver != null) {
            getContext().unregisterReceiver(accountReceiver);
            accountReceiver = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null)
            setData(data);

        // The receiver is registered once and stays in place across stop and start, so saves made
        // while stopped are still noticed; onReset unregisters it.
        if (accountReceiver == null) {
            accountReceiver = new AccountChangedReceiver(this);
            getContext().registerReceiver(accountReceiver, new IntentFilter("account_saved"));
        }

        // takeContentChanged reports and clears a change the receiver flagged, e.g. a save while
        // stopped; with no cached list yet, the first start also loads.
        if (takeContentChanged() || data == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public List<Account> loadAccounts() {
        return DatabaseHelper.getInstance().getNonPrimaryAccounts();
    }

    public void setData(List<Account> data) {

        // After a reset no one may receive results, so a late list is emptied and not cached.
        if (isReset()) {
            clearList(data);
            return;
        }

        List<Account> oldData = this.data;
        this.data = data;

        // Only a started loader passes results on; a stopped one keeps the list for its next
        // start.
        if (isStarted())
            super.deliverResult(data);

        // The identity check matters because onStartLoading passes the cached list back in here;
        // clearing it then would empty the very list just delivered.
        if (oldData != null && oldData != data)
            clearList(oldData);
    }

    public void handleCanceled(List<Account> response) {
        // A cancelled load's result is never delivered, so it is emptied after the base handling.
        super.onCanceled(response);
        clearList(response);
    }
}
