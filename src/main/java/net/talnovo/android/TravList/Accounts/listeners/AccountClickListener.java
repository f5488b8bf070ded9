/*
 * Callback a host of the accounts list implements to learn which row was tapped, by its adapter
 * position.
 */
package net.talnovo.android.TravList.Accounts.listeners;

public interface AccountClickListener {

    void onAccountClick(int position);
}
