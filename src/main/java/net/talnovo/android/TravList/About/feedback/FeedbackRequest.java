/*
 * Sends a rating and comment, together with the phone id from SharedPrefs, to a fixed feedback
 * endpoint. When the reply parses without an error and the task was started from FeedbackActivity,
 * it closes that screen. Every other outcome is handed to the base class's showResponse.
 */
package net.talnovo.android.TravList.About.feedback;

import android.content.Context;

import java.util.HashMap;

import net.talnovo.android.TravList.About.FeedbackActivity;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Models.ErrorResponse;
import net.talnovo.android.TravList.Services.ServerRequestTask;

public class FeedbackRequest extends ServerRequestTask {


    public FeedbackRequest(Context context, String loadingText){
        super(context, loadingText);
    }


    @Override
    public String getUrl() {
        return "https://api.travel.example/v1/send-feedback";
    }



    @Override
    public HashMap<String, String> buildParams(String... args) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hardware_id", SharedPrefs.getOrCreatePhoneId(context));
        params.put("comment", args[1]);
        params.put("rating", args[0]);

        return params;
    }


    @Override
    public void onResult(String s) {
        // A null reply, or hasError set, skips parsing and goes straight to showResponse.
        if(s != null && !hasError) {
            ErrorResponse er = super.parseResponseOrError(s);

            // A null ErrorResponse counts as success here. The loading dialog is dismissed before
            // the activity finishes.
            if((context instanceof FeedbackActivity) && (er == null)){
                getDialog().dismiss();
                ((FeedbackActivity) context).finish();
                return;
            }

        }

        // Reached on any failure, on an error response, or when the context is not a
        // FeedbackActivity.
        super.showResponse(s);
    }
}
