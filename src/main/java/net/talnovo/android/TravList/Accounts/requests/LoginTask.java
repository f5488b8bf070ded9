/*
 * Logs the user in with an email and a password (sent through md5). When the response parses to an
 * Account, the task marks the app as logged in, saves the account and finishes the login screen if
 * that is the host. Every other response goes to showResponse.
 */
package net.talnovo.android.TravList.Accounts.requests;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

import net.talnovo.android.TravList.Accounts.Activities.LoginActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Services.ServerRequestTask;

public class LoginTask extends ServerRequestTask {

    public LoginTask(Context context, String loadingMessage) {
        super(context, loadingMessage);
    }

    @Override
    public String getUrl() {
        return "https://api.example/v1/user-access/auth";
    }

    @Override
    public HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("email", params[0]);
        parameters.put("password", super.md5(params[1]));
        // Uses getOrCreatePhoneId, as RegisterTask does, where the other account requests use
        // getPhoneId.
        parameters.put("hardware_id", SharedPrefs.getOrCreatePhoneId(context));
        parameters.put("language", Locale.getDefault().toString());

        return parameters;
    }

    @Override
    public void onResult(String s) {
        if (s != null && !hasError) {
            Account account = super.parseAccount(s);
            // A response that does not parse to an Account, or a null response or hasError set,
            // ends in showResponse(s).
            if (account != null) {
                super.getDialog().dismiss();
                // The logged-in flag and the saved account are written before the screen finishes,
                // so anything that runs after finishWithLoginResult already sees them.
                SharedPrefs.setLoggedIn(context, true);
                DatabaseHelper.getInstance().saveAccount(account, false, true, false, true);

                if (context instanceof LoginActivity)
                    ((LoginActivity) context).finishWithLoginResult();

                return;
            }
        }
        super.showResponse(s);
    }
}
