/*
 * Asks the server to send the account activation message to an email again. params[0] is the
 * email, and the device id and locale are added.
 */
package net.talnovo.android.TravList.Accounts.requests;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Services.ServerRequestTask;

public class ConfirmationTask extends ServerRequestTask{

    public ConfirmationTask(Context context, String loadingMessage) {
        super(context, loadingMessage);
    }

    @Override
    public String getUrl() {
        return "https://api.example/v1/user-access/account-activation-resend";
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
        // The response is not read: whatever comes back, the only effect is that the loading
        // dialog closes, if there is one.
        if (super.getDialog() != null)
            super.getDialog().dismiss();
    }
}
