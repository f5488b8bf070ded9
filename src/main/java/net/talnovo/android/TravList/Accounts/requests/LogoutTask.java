/*
 * Logs out the session for the guid given as params[0]. It sends only the guid and the device id,
 * with no language field, unlike the other account requests. When the response parses without
 * error and the host is AccountDetailsActivity, the dialog closes and the screen's onLoggedOut
 * runs; everything else goes to showResponse.
 */
package net.talnovo.android.TravList.Accounts.requests;

import android.content.Context;

import java.util.HashMap;

import net.talnovo.android.TravList.Accounts.Activities.AccountDetailsActivity;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.ErrorResponse;
import net.talnovo.android.TravList.Services.ServerRequestTask;

public class LogoutTask extends ServerRequestTask {

    public LogoutTask(Context context, String loadingMessage) {
        super(context, loadingMessage);
    }

    @Override
    public String getUrl() {
        return "https://api.example/v1/user-access/logout";
    }

    @Override
    public HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("guid", params[0]);
        parameters.put("hardware_id", SharedPrefs.getPhoneId(context));

        return parameters;
    }

    @Override
    public void onResult(String s) {
        if (s != null && !hasError) {
            ErrorResponse error = super.parseResponseOrError(s);
            if (context instanceof AccountDetailsActivity && error == null) {
                getDialog().dismiss();
                ((AccountDetailsActivity) context).onLoggedOut();

                return;
            }
        }
        super.showResponse(s);
    }
}
