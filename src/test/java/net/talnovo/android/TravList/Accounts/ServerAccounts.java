package net.talnovo.android.TravList.Accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.UI.CustomEditText;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Test helpers for the Accounts tests: accounts on the stand-in server and in the database, form input. */
final class ServerAccounts {

    private ServerAccounts() {
    }

    /** A new e-mail address for each call, so tests never meet another test's server account. */
    static String freshEmail() {
        return "user-" + UUID.randomUUID() + "@example.com";
    }

    /** Registers an account on the stand-in server as the app does and returns its JSON data. */
    static JSONObject serverAccount(String email, String password) throws Exception {
        // The e-mail is URL-encoded for the form; the password is sent as its MD5 hex.
        return post("account-activation", "first_name=Sara&last_name=Haddad&email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + md5(password) + "&hardware_id=test&language=en");
    }

    /**
     * A server account saved on the device as a login leaves it (primary when none is);
     * activated stands in for the link of the activation e-mail having been opened.
     */
    static Account deviceAccount(String email, String password, boolean activated) throws Exception {
        JSONObject data = serverAccount(email, password);
        if (activated) {
            standin.Accounts.activate(email);
            // After activation, the saved account is built from the login answer instead of the
            // registration one.
            data = post("auth", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + md5(password));
        }
        Account account = new Gson().fromJson(data.toString(), Account.class);
        // Only the first account saved becomes primary.
        if (DatabaseHelper.getInstance().getPrimaryAccount() == null) account.setPrimary(true);
        DatabaseHelper.getInstance().saveAccount(account, false, true, false, true);
        return account;
    }

    /** Whether the stand-in server lets this e-mail and password log in. */
    static boolean canLogIn(String email, String password) throws Exception {
        return post("auth", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + md5(password)) != null;
    }

    /** The answer's data, or null for an error answer. */
    private static JSONObject post(String endpoint, String form) throws Exception {
        StandInServer.start();
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/v1/user-access/" + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The whole form is written and the stream closed before the answer is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
            // optJSONObject gives null when the answer has no "data" object.
            return new JSONObject(bytes.toString("UTF-8")).optJSONObject("data");
        }
    }

    /**
     * Lowercase hex, two digits per byte; %02x on a byte prints ff for -1, so the result is always
     * 32 characters.
     */
    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Types into one of the screen's form fields. */
    static void type(Activity activity, int id, String text) {
        ((CustomEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    /** The error line a form check shows under a field ("" when none shows). */
    static String error(Activity activity, int id) {
        TextView error = activity.findViewById(id).findViewById(R.id.txt_error);
        // Gives "" instead of null when no error shows, so assertEquals against a message fails
        // with a clear difference.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The message of the dialog showing last (an AccountsDialog). */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null until some dialog has been shown, so await conditions stay false until then.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.txt_dialog_text)).getText().toString();
    }
}
