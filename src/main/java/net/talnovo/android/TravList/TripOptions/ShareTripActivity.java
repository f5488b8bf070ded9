/*
 * Screen for sharing a trip. It renders a QR code from a small JSON payload with the trip's UUID,
 * shows the trip's social media token, and on a share tap animates two rings and opens the system
 * share chooser with a link built from the same UUID. The FormActivity hooks supply the layout,
 * the title, the home button and the choice of no slide animation. initViews binds the views,
 * loadData reads the trip from the intent extra "trip" and fills them, and setupListeners wires
 * the share button.
 */
package net.talnovo.android.TravList.TripOptions;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ShareIntents;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Util.AnimationHelper;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.ActionCategory;
import net.talnovo.android.TravList.analytics.TrackedElement;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTripActivity extends FormActivity{

    ImageView qrImage;
    ImageView innerRing;
    ImageView outerRing;
    TextView tokenText;
    ImageView shareButton;
    Trip trip;
    boolean sharing;

    /**
     * The trip stays null when the activity starts without an intent or without the "trip" extra.
     */
    private void readTrip() {
        Intent intent = this.getIntent();
        if (intent != null) {
            trip = (Trip) intent.getSerializableExtra("trip");
        }
    }

    // JSON payload encoded into the QR code
    private String qrPayload(){
        // The payload has two keys: guid, holding the UUID string, and shared_trip, set to true.
        // If a put throws, the trace is printed and the string holds only the keys added so far.
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("guid", trip.getUUID().toString());
            jsonObject.put("shared_trip", true);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    // Link sent through the share chooser
    private String shareLink(){
        // The link is the fixed share path with the trip UUID appended as the last path segment.
        return  "https://trips.example/share-trip/" + trip.getUUID().toString();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.share_my_trip);
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_qrcode;
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public void initViews() {
        tokenText = findViewById(R.id.txt_trip_token);
        shareButton = findViewById(R.id.img_share_button);
        qrImage = findViewById(R.id.img_qr);
        outerRing = findViewById(R.id.img_outter_ring);
        innerRing = findViewById(R.id.img_inner_ring);
    }

    @Override
    public void loadData() {
        // readTrip must come first, because both qrPayload and the token text read trip.
        readTrip();
        AppUtils.showQrCode(qrImage, qrPayload());
        tokenText.setText(trip.getSocialMediaToken());
    }

    @Override
    public void setupListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both rings animate on every tap, even when the sharing check skips the chooser.
                AnimationHelper.startClickAnimation(innerRing, App.getContext(), 2);
                AnimationHelper.startClickAnimation(outerRing, App.getContext(), 2);
                if(!sharing) {
                    App.trackScreen(((App)getApplication()).getTracker(), "Share my trip");
                    // createChooser makes the system show the app picker for each share.
                    startActivity(Intent.createChooser(ShareIntents.createShareIntent(shareLink()), "Share via ..."));
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.trackEvent(((App)getApplication()).getTracker(), ActionCategory.UI_ACTION.toString(), "Share my trip to another TravList-er", TrackedElement.ICON.toString());
        // onResume runs on the first display and again on return from the chooser. Each time it
        // logs the event and stops any ring animation still running from the tap.
        outerRing.clearAnimation();
        innerRing.clearAnimation();
    }

}
