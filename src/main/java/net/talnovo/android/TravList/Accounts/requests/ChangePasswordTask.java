/*
 * Sends a password change for the account identified by a guid, and closes the change-password
 * screen when the server reports no error. The params are the old password, the new password and
 * the guid, in that order, and both passwords go through md5 before sending. Every other outcome
 * is passed to showResponse.
 */
package net.talnovo.android.TravList.Accounts.requests;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

import net.talnovo.android.TravList.Accounts.Activities.ChangePasswordActivity;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.ErrorResponse;
import net.talnovo.android.TravList.Services.ServerRequestTask;

public class ChangePasswordTask extends ServerRequestTask {

    public ChangePasswordTask(Context context, String loadingMessage) {
        super(context, loadingMessage);
    }

    @Override
    public String getUrl() {
        return "https://api.example/v1/user-access/change-password";
    }

    @Override
    public HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("old_password", super.md5(params[0]));
        parameters.put("password", super.md5(params[1]));
        parameters.put("guid", params[2]);
        parameters.put("hardware_id", SharedPrefs.getPhoneId(context));
        parameters.put("language", Locale.getDefault().toString());

        return parameters;
    }

    @Override
    public void onResult(String s) {
        if (s != null && !hasError) {
            ErrorResponse error = super.parseResponseOrError(s);
            // Success needs a non-null response, hasError unset, a null ErrorResponse from parsing
            // and a ChangePasswordActivity host; e.g. a response that parses to an error falls
            // through to showResponse(s).
            if (context instanceof ChangePasswordActivity && error == null) {
                getDialog().dismiss();
                ((ChangePasswordActivity) context).finish();

                return;
            }
        }
        super.showResponse(s);
    }
}
