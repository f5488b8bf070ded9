/*
 * Collects a star rating and free-text feedback and sends them through an asynchronous
 * FeedbackRequest when the send label is tapped. The current request is kept in feedbackTask,
 * which the AccountsDialog callback onComplete uses to close the request's progress display and
 * cancel it.
 */
package net.talnovo.android.TravList.About;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.About.feedback.FeedbackRequest;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.analytics.TrackedScreen;

public class FeedbackActivity extends FormActivity implements AccountsDialog.AccountsDialogListener {

    private RatingBar ratingBar;
    private EditText feedbackEdit;
    private TextView sendButton;
    /**
     * Holds the most recent request; it stays null until the first tap.
     */
    private FeedbackRequest feedbackTask;


    @Override
    public int getLayoutResource() {
        return R.layout.fragment_feed_back;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.about_fragment_feedback);
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.trackScreen(((App) getApplication()).getTracker(), TrackedScreen.FEED_BACK.toString());
    }

    @Override
    public void initViews() {
        ratingBar = findViewById(R.id.rb_feedback);
        feedbackEdit = findViewById(R.id.et_details);
        sendButton = findViewById(R.id.tv_send_feedback);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setupListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created on the first tap, and again once the previous one has finished (a task
                // runs only once), e.g. after the server refused the feedback.
                if (feedbackTask == null || feedbackTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // The activity is passed in along with a string resource read at tap time.
                    feedbackTask = new FeedbackRequest(FeedbackActivity.this, getString(R.string.ad_save_add_trip_service));
                }
                // The rating is cast to int, dropping any half star (3.5 becomes "3"), and is
                // passed first, followed by the typed text.
                feedbackTask.execute(String.valueOf((int) ratingBar.getRating()), feedbackEdit.getText().toString());
            }
        });
    }

    @Override
    public void onComplete() {
        // The null check covers the dialog finishing before any feedback was sent; cancel(true)
        // also allows the running background work to be interrupted.
        if (feedbackTask != null) {
            feedbackTask.dismissProgress();
            feedbackTask.cancel(true);
        }
    }

    @Override
    public void onNoClicked() {

    }
}
