/*
 * Registers an account from a first name, last name, email and password (sent through md5), given
 * as params in that order, together with the id from getOrCreatePhoneId. When the response parses
 * to an Account, the account is saved and the dialog closes; any other response goes to
 * showResponse.
 */
package net.talnovo.android.TravList.Accounts.requests;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Services.ServerRequestTask;

public class RegisterTask extends ServerRequestTask {

    public RegisterTask(Context context, String loadingMessage) {
        super(context, loadingMessage);
    }

    @Override
    public String getUrl() {
        return "https://api.example/v1/user-access/account-activation";
    }

    @Override
    public HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("first_name", params[0]);
        parameters.put("last_name", params[1]);
        parameters.put("email", params[2]);
        parameters.put("password", super.md5(params[3]));
        parameters.put("hardware_id", SharedPrefs.getOrCreatePhoneId(context));
        parameters.put("language", Locale.getDefault().toString());

        return parameters;
    }

    @Override
    public void onResult(String s) {
        if (s != null && !hasError) {
            Account account = super.parseAccount(s);
            // Unlike LoginTask, success here neither sets the logged-in flag nor closes the
            // screen; the only lasting effect is the saved account.
            if (account != null) {
                super.getDialog().dismiss();
                DatabaseHelper.getInstance().saveAccount(account, false, true, false, true);
            } else {
                super.showResponse(s);
            }
        } else {
            super.showResponse(s);
        }
    }
}
