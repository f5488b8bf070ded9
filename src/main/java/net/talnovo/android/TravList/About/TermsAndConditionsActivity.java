/*
 * Shows the terms and conditions from the first locally stored content row of type
 * "termsAndConditions". It reuses the privacy policy layout and its single text view, which is
 * found in initViews and filled in loadData.
 */
package net.talnovo.android.TravList.About;

import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.ContentManagement;
import net.talnovo.android.TravList.Util.App;

public class TermsAndConditionsActivity extends FormActivity {

    TextView termsText;

    @Override
    public int getLayoutResource() {
        // This shares the privacy policy layout, so the text view id below belongs to that layout.
        return R.layout.fragment_privacy_policy;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.about_fragment_terms);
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
        termsText = findViewById(R.id.txt_privacy_policy_text);
    }

    @Override
    public void loadData() {
        List<ContentManagement> data = DatabaseHelper.getInstance().getContentByType("termsAndConditions");
        // A null or empty query result leaves the layout's text unchanged; only the first row is
        // shown.
        if (data != null && data.size() != 0) {
            termsText.setText(data.get(0).getContent());
        }
     }

    @Override
    public void setupListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked under a literal screen name, not a TrackedScreen value.
        App.trackScreen(((App) getApplication()).getTracker(), "Terms and conditions");
    }
}
