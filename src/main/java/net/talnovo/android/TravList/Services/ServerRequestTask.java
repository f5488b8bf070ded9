/*
 * Runs one form-encoded POST in the background while an AccountsDialog shows a loading message,
 * then hands the response text to a subclass. AsyncTask sets the order of calls. onPreExecute
 * creates and shows the dialog on the UI thread. doInBackground calls doRequest, which adds the
 * device id to buildParams and calls executePost. onPostExecute then passes the text to onResult,
 * unless cancelRequest was called. Subclasses supply the URL, the parameters and the result
 * handling, and can use the parse helpers and showResponse to turn the server's JSON into accounts
 * or messages in the shared dialog.
 */
package net.talnovo.android.TravList.Services;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.Models.ErrorResponse;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Welcome.Activities.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerRequestTask extends AsyncTask<String, Void, String> {

    /**
     * Set during the background request and read by subclasses in onResult: false after a 200
     * reply, true for a non-200 reply, a timeout, no network or an unusable reply.
     */
    public boolean hasError;
    protected Context context;
    /**
     * Kept in fields so the cancel callbacks can close whatever executePost opened.
     */
    private HttpURLConnection connection;
    private OutputStream outputStream;
    private BufferedWriter writer;
    /**
     * Set only by cancelRequest; it makes handleResult drop the result instead of calling
     * onResult.
     */
    private boolean cancelRequested;
    private AccountsDialog dialog;
    private String loadingMessage;

    public ServerRequestTask(Context context, String loadingMessage) {
        this.context = context;
        this.loadingMessage = loadingMessage;
    }

    /**
     * Each pair becomes key=value, both URL-encoded in UTF-8 and joined by '&'. For example
     * {"name": "a b"} gives "name=a+b". The order follows HashMap iteration, so it is not fixed.
     */
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        boolean first = true;
        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Returns the body of a 200 reply, the error body of any other status, or a fixed "could not
     * be reached" message; hasError tells these apart. isCancelled is checked before connecting,
     * writing and reading, so a cancelled task skips the stages that remain.
     */
    private String executePost(HashMap<String, String> params) {

        int responseCode = 0;
        String response = "";

        try {
            if (!isCancelled()) {
                connection = (HttpURLConnection) new URL(getUrl()).openConnection();
                // The connect and read timeouts are both 60000 ms (one minute). A read timeout
                // surfaces as the SocketTimeoutException handled below.
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);

                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);
            }

            if (!isCancelled()) {
                outputStream = connection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(encodeParams(params));

                // The body is flushed and closed before getResponseCode, which sends the request
                // and waits for the status.
                closeWriter();
                closeStream();
            }

            // connection is null only if the task was cancelled before it was opened; 0 then fails
            // the 200 test.
            responseCode = (connection != null ? connection.getResponseCode() : 0);

            if (responseCode == HttpURLConnection.HTTP_OK && !isCancelled()) {
                hasError = false;
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Lines are joined without their line breaks. A cancel stops the loop early and
                // leaves partial text.
                while ((line = br.readLine()) != null && !isCancelled()) {
                    response += line;
                }
                disconnect();
                return response;
            } else if (!isCancelled()) {
                hasError = true;
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                while ((line = br.readLine()) != null && !isCancelled()) {
                    response += line;
                }
                disconnect();
                return response;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Only timeouts get this early return. Other exceptions fall through to the data
            // check, carrying whatever text had been read.
            if (e instanceof SocketTimeoutException) {
                hasError = true;
                return "The server could not be reached. Please try again later!";
            }
        }

        // Reached after a cancel or an exception. The text is kept only if it parses as a JSON
        // object with a data key; an empty string throws JSONException and ends at the fixed
        // message.
        try {
            if (new JSONObject(response).has("data"))
                return response;
            else {
                hasError = true;
                return "The server could not be reached. Please try again later!";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hasError = true;
        return "The server could not be reached. Please try again later!";
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException e) {
                closeStream();
                e.printStackTrace();
            }

        }
    }

    private void disconnect() {
        if (connection != null)
            connection.disconnect();
    }

    private void closeStream() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                disconnect();
                e.printStackTrace();
            }

        }
    }

    public abstract HashMap<String, String> buildParams(String... params);

    public abstract void onResult(String result);

    public abstract String getUrl();

    /**
     * The network check runs before buildParams, so no parameters are built while offline.
     * buildParams must return a mutable map, and hardware_id replaces any entry with that key.
     */
    protected String doRequest(String... args) {
        if (!AppUtils.isNetworkConnected(context)) {
            hasError = true;
            return context.getString(R.string.no_internet_connection);
        }

        if (AppUtils.isNetworkConnected(context)) {
            HashMap<String, String> params = buildParams(args);
            params.put("hardware_id", SharedPrefs.getOrCreatePhoneId(context));
            return executePost(params);
        } else {
            hasError = true;
            return context.getString(R.string.no_internet_connection);
        }
    }

    /**
     * Changes the dialog to a canceling message with its options hidden, but the HTTP call keeps
     * running and its result is dropped in handleResult. The dialog exists only after
     * onPreExecute.
     */
    public void cancelRequest() {
        cancelRequested = true;
        dialog.setMessageText(context.getString(R.string.canceling_request));
        dialog.getOptionsLayout().setVisibility(View.GONE);
    }

    /**
     * AsyncTask's default onCancelled(result) calls the no-argument onCancelled, so that
     * override's cleanup runs as well.
     */
    protected void onCancelledCleanup(String result) {
        super.onCancelled(result);

        closeWriter();
        closeStream();
        disconnect();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public AccountsDialog getDialog() {
        return dialog;
    }

    /**
     * Closes the progress/message dialog if it is showing; the screens call it before cancelling the task.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void dismissProgress() {
        dismissDialog();
    }

    /**
     * Runs on the UI thread. After cancelRequest, onResult never runs and only the dialog is
     * closed.
     */
    protected void handleResult(String result) {
        if (!cancelRequested)
            onResult(result);
        else {
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * Returns 32 lowercase hex characters for the 16-byte digest, or null if MD5 is unavailable.
     * The bytes come from the platform default charset.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (byte b : hash) {
                // Masking drops sign extension, and the high nibble comes first. For example, byte
                // 0xAB (-85) gives 'a' (10) and then 'b' (11).
                sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String doInBackground(String... strings) {
        return doRequest(strings);
    }

    /**
     * Returns null if the text isn't JSON or has no data object. The account is marked primary
     * only when the database has no primary account yet.
     */
    public Account parseAccount(String response) {
        Account account = null;
        try {
            JSONObject object = new JSONObject(response);
            if (object.optJSONObject("data") != null) {
                account = new Gson().fromJson(object.optJSONObject("data").toString(), Account.class);
                if (DatabaseHelper.getInstance().getPrimaryAccount() == null) {
                    account.setPrimary(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return account;
    }

    public ErrorResponse parseResponse(String response) {
        return new Gson().fromJson(response, ErrorResponse.class);
    }

    /**
     * Error code 100 means success: the dialog closes and the welcome screen moves on, so context
     * must be a WelcomeActivity. Any other code shows the server's message with a cancel button. A
     * parse failure or a failed cast ends in the catch, which shows the generic unreachable
     * message instead.
     */
    public void showResponse(String response) {
        try {
            ErrorResponse errorResponse = parseResponse(response);
            if (errorResponse.getErrorCode() != 100) {
                dialog.getProgressView().setVisibility(View.GONE);
                dialog.setMessageText(errorResponse.getErrorMsg());
                dialog.showContent();
                dialog.getYesButton().setText(context.getString(R.string.cancel));
                dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.dismiss();
                ((WelcomeActivity) context).openBaseScreen();
            }
        } catch (Exception e) {
            dialog.getProgressView().setVisibility(View.GONE);
            dialog.setMessageText(context.getString(R.string.the_server_could_not_be_reached));
            dialog.showContent();
            dialog.getYesButton().setText(context.getString(R.string.cancel));
            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Returns null when the reply has a data key. Otherwise it returns the parsed error, or, if
     * the text isn't JSON, an error with code -1 and the unreachable message.
     */
    public ErrorResponse parseResponseOrError(String response) {
        ErrorResponse errorResponse = null;
        try {
            if (new JSONObject(response).has("data"))
                return null;
            else
                errorResponse = new Gson().fromJson(response, ErrorResponse.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (errorResponse == null) {
            errorResponse = new ErrorResponse();
            errorResponse.setErrorCode(-1);
            errorResponse.setErrorMsg(context.getString(R.string.the_server_could_not_be_reached));
        }
        return errorResponse;
    }

    /**
     * Each close helper checks for null, so this cleanup also works before a connection exists.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        closeWriter();
        closeStream();
        disconnect();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCancelled(String result) {
        onCancelledCleanup(result);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the background work starts. cancelRequest, showResponse
        // and handleResult all rely on it.
        dialog = new AccountsDialog(context, 0);
        dialog.show();
        dialog.setMessageText(loadingMessage);
    }
}
