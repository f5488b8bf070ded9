/*
 * Builds an AccountsDialog that blocks adding a trip or service until the user has a usable
 * account. show() picks the dialog content from the account state, and the forTrip flag chooses
 * which sign-in message appears. With no account, the yes button asks the host activity to log in
 * through Listener. With an account that is not activated, the dialog shows a confirm-your-account
 * message with a single OK button. needsLogin applies the same two conditions, so callers can
 * check it before deciding to show the dialog.
 */
package net.talnovo.android.TravList.Accounts;

import android.app.Activity;
import android.view.View;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.UI.AccountsDialog;

public class AccountAlert {

    AccountsDialog dialog;
    private Activity activity;
    private Account account;
    /**
     * Only read when the account is null, to choose between the trip and the service sign-in text.
     */
    private boolean forTrip;

    public AccountAlert(Activity activity, Account account, boolean forTrip) {
        this.activity = activity;
        this.account = account;
        this.forTrip = forTrip;
    }

    public void show() {
        dialog = new AccountsDialog(activity, 1);
        // The dialog is shown first and filled in afterwards, so every setter below runs on an
        // already visible dialog.
        dialog.show();

        if (account == null) {

            dialog.setTitleText(activity.getString(R.string.login));
            dialog.setMessageText(forTrip ? activity.getString(R.string.add_trip_sign_in_alert_details) : activity.getString(R.string.add_service_sign_in_alert_details));
            dialog.getYesButton().setText(activity.getString(R.string.login));

            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((Listener) activity).onLoginRequested();
                }
            });
        } else {
            if (!account.isAccountActivated()) {

                dialog.setTitleText(activity.getString(R.string.add_service));
                // The title text is set, but its view is hidden, so only the message is visible.
                dialog.getTitleView().setVisibility(View.GONE);
                // The No button is hidden here. The text and listener set on it further down do
                // not make it visible again.
                dialog.getNoButton().setVisibility(View.GONE);
                dialog.setMessageText(activity.getString(R.string.confirm_account_details, account.getFirstName(), account.getEmail()));
                dialog.getYesButton().setText(activity.getString(R.string.ok));
                dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

        // Runs for every state, including an activated account, where this Cancel button is the
        // only content set by this class.
        dialog.getNoButton().setText(activity.getString(R.string.cancel));
        dialog.getNoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns true for a null account or one that is not activated, which are exactly the two
     * cases show() fills in.
     */
    public boolean needsLogin() {
        if (account == null) {
            return true;
        } else {
            return !account.isAccountActivated();
        }
    }

    public interface Listener {
        void onLoginRequested();
    }

}
