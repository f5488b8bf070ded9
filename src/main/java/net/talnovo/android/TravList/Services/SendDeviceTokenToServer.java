/*
 * Registers the device's push token with a remote server from a background IntentService.
 * sendToken asks Firebase for a token only when none is saved yet, and every outcome starts this
 * service through startTokenUpdate, passing either the token or the "no token" marker in the
 * "token key" extra. onHandleIntent then checks for a network and Play Services, posts the
 * form-encoded device details over HTTP, and saves the token in SharedPrefs only when the JSON
 * reply holds a "data" key. When the service is destroyed with the marker still set, it broadcasts
 * "failedRegistrationReceiver".
 */
package net.talnovo.android.TravList.Services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDeviceTokenToServer extends android.app.IntentService {

    // connection to the server.
    private HttpURLConnection connection;
    /**
     * sendRegistration sets these, and closeWriter, closeStream and disconnect release them;
     * keeping them as fields lets those helpers reach the open connection.
     */
    private OutputStream outputStream;
    private BufferedWriter writer;

    /**
     * Holds the token taken from the intent, or "no token" when Firebase failed or Play Services
     * are missing; onDestroy checks it for that marker.
     */
    String deviceToken;
    boolean playServicesAvailable;
    /**
     * Set in onHandleIntent and again in register, before checkPlayServices and
     * SharedPrefs.setDeviceToken read it.
     */
    Context context;
    boolean serverError;

    private static final X500Principal debugCertPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Returns the server's body from either the normal or the error stream. On a timeout, or on
     * any other exception that leaves a body that is not valid JSON, it returns a fixed message
     * instead, which isSuccessResponse then rejects.
     */
    private String sendRegistration(HashMap<String, String> mHashMap) {
        String response = "";
        try {
            // build the connection
            URL url = new URL("https://push.example/v1/register-device");
            connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 60000 ms, one minute each, which suits a worker thread but never
            // the main thread.
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);


            outputStream = connection.getOutputStream();
            writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, "UTF-8"));

            // encode the params
            String params = encodeParams(mHashMap);
            // write the params
            writer.write(params);

            // close up, and disconnect
            closeWriter();
            // The writer is closed first so its buffered params pass through to the stream; the
            // request completes when getResponseCode reads the reply.
            closeStream();

            // Only status 200 counts as a normal reply; any other code, such as 201, takes the
            // error-stream branch.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                serverError = false;

                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

                String line = "";
                while ((line = bufferedReader.readLine()) != null)
                    response += line;

            } else {
                serverError = true;
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(connection.getErrorStream()));

                String line = "";
                while ((line = bufferedReader.readLine()) != null)
                    response += line;
            }
            disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof SocketTimeoutException) {
                serverError = true;
                response = "The server could not be reached. Please try again later!";
            } else {
                // Example: if the failure happens before any line is read, response is still "",
                // which fails to parse, so the fixed message is returned.
                try {
                    new JSONObject(response);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    serverError = true;
                    response = "The server could not be reached. Please try again later!";
                }
            }
        }
        return response;
    }

    /**
     * Reads only token[0], so at least one argument must be passed.
     */
    private HashMap<String, String> buildRegistrationParams(String... token) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("build", AppUtils.getAppVersion(this));
        mHashMap.put("hardware_id", SharedPrefs.getOrCreatePhoneId(this));
        mHashMap.put("os", "Android");
        mHashMap.put("language", Locale.getDefault().toString());
        mHashMap.put("device_token", token[0]);
        mHashMap.put("width", AppUtils.getScreenWidth(this) + "");
        mHashMap.put("height", (AppUtils.getScreenHeight(this) / 3) + "");

        return mHashMap;
    }

    /**
     * Builds the dialog only for a non-null context; its text is a bold white title followed by
     * the details string formatted with the activity title.
     */
    public static void showUpdateDialog(final Context context) {
        if (context != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            TextView myMsg = new TextView(context);
            myMsg.setText(Html.fromHtml(" <font color='#ffffff'><big><b>" + context.getString(R.string.ad_google_play_title) + "</b></big></font><br><br>" + context.getString(R.string.ad_google_play_details, context.getString(R.string.title_activity_travel_assist))));
            myMsg.setTextSize(14);
            myMsg.setPadding(25, 30, 25, 30);
            myMsg.setGravity(Gravity.CENTER);
            myMsg.setTextColor(context.getResources().getColor(R.color.white));
            builder.setView(myMsg);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The context must be an Activity here, because the cast fails for any other
                    // Context.
                    if (context != null)
                        openPlayStore((Activity) context);

                }
            });
            builder.show();
        }
    }
    /**
     * Uses the application context so it can be called from the Firebase callbacks, which have no
     * Activity.
     */
    public static void startTokenUpdate(String token) {
        Log.e("newToken", "token received");

        Intent intent = new Intent(App.getAppContext(), SendDeviceTokenToServer.class);
        intent.putExtra("token key", token);
        // start sending the token to the server.
        App.getAppContext().startService(intent);
    }

    /**
     * Joins URL-encoded key=value pairs with "&", for example "os=Android&width=1080"; HashMap
     * gives no fixed order, and URLEncoder turns a space into "+".
     */
    private String encodeParams(HashMap<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        Boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                stringBuilder.append("&");

            stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            stringBuilder.append("=");
            stringBuilder.append(URLEncoder.encode(entry.getValue(),
                    "UTF-8"));
        }
        return stringBuilder.toString();
    }

    private static void openPlayStore(Activity activity) {
        // Tries the Play Store app's market: link first; if no app handles it, it opens the same
        // page in a browser.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.gms")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // to register on the server.
    private void registerToken(String token) {
        // An empty token or the "no token" marker sends nothing and stores nothing.
        if(!TextUtils.isEmpty(token) && !token.equals("no token")){

            deviceToken = token;

            boolean success = isSuccessResponse(sendRegistration(buildRegistrationParams(token)));

            // Nothing is stored on failure, so sendToken still finds no saved token and tries
            // again next time.
            if (success)
                SharedPrefs.setDeviceToken(deviceToken, context);
        }
    }

    /**
     * Firebase answers asynchronously, so this returns at once; all three listeners start the
     * service, with failure and cancel passing "no token" so that onDestroy reports the failure.
     */
    public static void sendToken() {
        // check if the token saved before.
        if(SharedPrefs.getDeviceToken(App.getAppContext()) == null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            startTokenUpdate(instanceIdResult.getToken());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            startTokenUpdate("no token");

                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            startTokenUpdate("no token");
                        }
                    });

        }
    }

    private boolean isSuccessResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            // Success depends only on the key being present, whatever its value; a reply like
            // {"error":"x"} or the fixed timeout text counts as failure.
            return jObj.has("data");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    // play service available or not.
    private boolean checkPlayServices() {
        boolean result = false;
        // Records the result in playServicesAvailable; the resolvable-error check does not change
        // the result.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().isUserResolvableError(resultCode);

        } else {
            result = true;
        }
        playServicesAvailable = result;
        return result;
    }

    public SendDeviceTokenToServer() {
        // IntentService uses this name for its worker thread.
        super("sendDeviceToken");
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
        if (connection != null) {
            connection.disconnect();
        }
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

    /**
     * Needs deviceToken to be set beforehand by onHandleIntent; without Play Services it replaces
     * the token with the marker so onDestroy broadcasts a failure.
     */
    public void register() {
        context = App.getAppContext();

        if (checkPlayServices())
            registerToken(deviceToken);
        else
            deviceToken = "no token";
    }

    public void sendFailureBroadcast() {
        Intent intent = new Intent();
        intent.setAction("failedRegistrationReceiver");
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * The broadcast also fires when the marker arrived in the intent but no network was found,
     * because the token is left unchanged then.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(deviceToken) && deviceToken.equals("no token"))
            sendFailureBroadcast();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time, so the fields are reused across calls;
        // an intent without the extra keeps the previous deviceToken.
        context = getApplicationContext();

        if (intent.hasExtra("token key"))
            deviceToken = intent.getStringExtra("token key");

        // Without a network nothing is sent or stored, so a later sendToken asks again.
        if (AppUtils.isNetworkConnected(context)) {
            register();
        }
    }

}
