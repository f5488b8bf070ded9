/*
 * Requests a password recovery email for the address in params[0], and reuses the loading dialog
 * to show the outcome instead of closing it.
 */
package net.talnovo.android.TravList.Accounts.requests;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.ErrorResponse;
import net.talnovo.android.TravList.Services.ServerRequestTask;
import net.talnovo.android.TravList.UI.AccountsDialog;

public class ForgotPasswordTask extends ServerRequestTask {


    public ForgotPasswordTask(Context context, String loadingMessage) {
        super(context, loadingMessage);
    }

    @Override
    public String getUrl() {
        return "https://api.example/v1/user-access/forgot-password";
    }

    @Override
    public HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("email", params[0]);
        parameters.put("hardware_id", SharedPrefs.getPhoneId(context));
        parameters.put("language", Locale.getDefault().toString());

        return parameters;
    }

    @Override
    public void onResult(String s) {
        ErrorResponse error = super.parseResponseOrError(s);

        // A null ErrorResponse counts as success: the spinner is swapped for a titled recovery
        // notice whose button reads OK.
        if (error == null) {
            AccountsDialog dialog = getDialog();
            dialog.getProgressView().setVisibility(View.GONE);
            dialog.getTitleView().setVisibility(View.VISIBLE);
            dialog.getYesButton().setText(context.getString(R.string.ok));
            dialog.setTitleText(context.getString(R.string.password_recovery));
            dialog.setMessageText(context.getString(R.string.account_password_change_email_sent_details));
        } else {
            // On failure the dialog's content is shown again, with the server's error message in
            // place of the spinner.
            AccountsDialog dialog = getDialog();
            dialog.getProgressView().setVisibility(View.GONE);
            dialog.showContent();
            dialog.setMessageText(error.getErrorMsg());
        }
    }
}
