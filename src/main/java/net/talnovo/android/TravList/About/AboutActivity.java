/*
 * Builds the About menu. initViews binds six text rows, loadData puts the app's name into the
 * first row's label, and setupListeners gives each row a click listener that starts that row's own
 * About screen. The activity keeps no other state.
 */
package net.talnovo.android.TravList.About;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;

/**
 * About menu opened from the settings: one row per About screen.
 */
public class AboutActivity extends FormActivity {
    TextView aboutButton;
    TextView faqButton;
    TextView feedbackButton;
    TextView privacyButton;
    TextView termsButton;
    TextView thirdPartyButton;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_about;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.about_title);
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
    public void initViews() {
        aboutButton = findViewById(R.id.tv_about_travlist);
        faqButton = findViewById(R.id.tv_faq);
        feedbackButton = findViewById(R.id.tv_feedback);
        privacyButton = findViewById(R.id.tv_privacy_policy);
        termsButton = findViewById(R.id.tv_terms);
        thirdPartyButton = findViewById(R.id.tv_third_party);
    }

    @Override
    public void loadData() {
        // about_fragment_travlist is a format pattern whose placeholder takes app_name. This line
        // needs initViews to have set aboutButton already, since the field is null before that.
        aboutButton.setText(String.format(getString(R.string.about_fragment_travlist), getString(R.string.app_name)));
    }

    @Override
    public void setupListeners() {
        openOnClick(aboutButton, AboutTravListActivity.class);
        openOnClick(faqButton, FAQActivity.class);
        openOnClick(feedbackButton, FeedbackActivity.class);
        openOnClick(privacyButton, PrivacyPolicyActivity.class);
        openOnClick(termsButton, TermsAndConditionsActivity.class);
        openOnClick(thirdPartyButton, ThirdPartyActivity.class);
    }

    /**
     * All six rows share this helper. The anonymous listener captures screen, so each row starts
     * the class given for it, and every tap starts a new instance of that screen.
     */
    private void openOnClick(View button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, screen));
            }
        });
    }
}
