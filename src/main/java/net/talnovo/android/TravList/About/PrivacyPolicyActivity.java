/*
 * Shows the privacy policy text taken from the first locally stored content row of type
 * "privacyPolicy". The text view is found in initViews and filled in loadData, so loadData depends
 * on initViews having run first.
 */
package net.talnovo.android.TravList.About;

import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.ContentManagement;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.analytics.TrackedScreen;

public class PrivacyPolicyActivity extends FormActivity {
    TextView policyText;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_privacy_policy;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.about_fragment_privacy_policy);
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
        policyText = findViewById(R.id.txt_privacy_policy_text);
    }

    @Override
    public void loadData() {
        List<ContentManagement> data = DatabaseHelper.getInstance().getContentByType("privacyPolicy");
        // If the query returns null or no rows, the text view keeps whatever the layout defines;
        // any rows after the first are ignored.
        if (data != null && data.size() != 0) {
            policyText.setText(data.get(0).getContent());
        }
    }

    @Override
    public void setupListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a view of this screen to the app tracker each time it resumes.
        App.trackScreen(((App) getApplication()).getTracker(), TrackedScreen.PRIVACY_POLICY.toString());
    }
}
