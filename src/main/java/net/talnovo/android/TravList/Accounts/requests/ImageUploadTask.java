/*
 * Uploads an image file for one account as a multipart form, then stores the image value the
 * server returns on the account and saves the account to the database. A dialog opened before the
 * upload shows progress and offers a button that cancels the task with interruption. The dialog
 * closes on success or cancel, and turns into a failure notice when no usable response arrives.
 * The file path is the first execute argument; AsyncTask runs uploadFile off the UI thread and
 * handles the result back on it.
 */
package net.talnovo.android.TravList.Accounts.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.MultipartUploader;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.Account;
import net.talnovo.android.TravList.UI.AccountsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadTask extends AsyncTask<String, Void, String> {

    private String url;

    private Context context;

    private Account account;

    private AccountsDialog progressDialog;

    public ImageUploadTask(Context context, Account account) {
        this.context = context;
        this.account = account;

        // The account's UUID forms the last path segment, so the account and its UUID must be
        // non-null when the task is created.
        url = "https://api.example/v1/upload-files/upload-mobile/account/" + account.getUUID().toString();
    }

    @Override
    protected String doInBackground(String... params) {
        return uploadFile(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onCancelled(String s) {
        handleCancelled(s);
    }

    @Override
    protected void onPostExecute(String s) {
        handleUploadResult(s);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is built here because onPreExecute runs on the UI thread before the
        // background upload starts.
        progressDialog = new AccountsDialog(context, 0);
        progressDialog.show();
        progressDialog.setMessageText(context.getString(R.string.uploading_photo));
        progressDialog.getYesButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressDialog != null)
                    progressDialog.setMessageText(context.getString(R.string.canceling_request));

                // Hiding the buttons prevents a second cancel tap while the request winds down.
                progressDialog.getOptionsLayout().setVisibility(View.GONE);

                // Passing true interrupts the upload thread; AsyncTask then calls
                // onCancelled(String) instead of onPostExecute.
                cancel(true);
            }
        });
    }

    protected String uploadFile(String... params) {

        // A task cancelled before it starts sends nothing and returns null.
        if (!isCancelled()) {
            try {
                MultipartUploader multipartUploader = new MultipartUploader(url, "UTF-8");
                multipartUploader.addFormField("keywords", "file");
                multipartUploader.addFormField("hardware_id", SharedPrefs.getPhoneId(context));
                multipartUploader.addFormField("os", "Android");
                multipartUploader.addFilePart("file", new File(params[0]));

                // Only the first response line is returned, and it is discarded if the task was
                // cancelled while the request ran.
                List<String> response = multipartUploader.finish();
                if (!isCancelled())
                    return response.get(0);

            } catch (IOException e) {
                Log.d("exception", e.getMessage());

                // Retry the upload once after an I/O failure
                try {
                    // The retry builds a fresh uploader with the same fields and catches any
                    // exception; if it fails too, the method returns null, which
                    // handleUploadResult shows as a failure.
                    MultipartUploader multipartUploader = new MultipartUploader(url, "UTF-8");
                    multipartUploader.addFormField("keywords", "file");
                    multipartUploader.addFormField("hardware_id", SharedPrefs.getPhoneId(context));
                    multipartUploader.addFormField("os", "Android");
                    multipartUploader.addFilePart("file", new File(params[0]));

                    List<String> response = multipartUploader.finish();
                    if (!isCancelled())
                        return response.get(0);

                } catch (Exception ex) {
                    Log.d("exception", ex.getMessage());
                }
            }
        }
        return null;
    }

    protected void handleUploadResult(String s) {
        // A null result, e.g. when both attempts failed, takes the failure branch.
        if (s != null && !isCancelled()) {
            try {
                JSONObject object = new JSONObject(s);
                // optString gives an empty string when the response has no "image" key, so in that
                // case the account's image is set to empty.
                account.setImage(object.optString("image"));
                DatabaseHelper.getInstance().saveAccount(account, false, true, false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The dialog closes even when the JSON could not be parsed; that failure is only
            // printed.
            if (progressDialog != null)
                progressDialog.dismiss();

        } else {
            // The progress dialog becomes a failure notice whose button now just closes it,
            // replacing the cancel handler set in onPreExecute.
            progressDialog.getImageView().setVisibility(View.VISIBLE);
            progressDialog.getProgressView().setVisibility(View.GONE);
            progressDialog.setMessageText(context.getString(R.string.operation_failed));
            progressDialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            });
        }
    }

    protected void handleCancelled(String s) {
        // The base call runs onCancelled(), which also dismisses the dialog.
        super.onCancelled(s);

        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
