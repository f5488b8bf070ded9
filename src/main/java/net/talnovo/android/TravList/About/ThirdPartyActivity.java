/*
 * Shows the bundled third-party license text, read from a raw resource, in the privacy policy
 * layout's text view.
 */
package net.talnovo.android.TravList.About;

import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.TrackedScreen;

public class ThirdPartyActivity extends FormActivity {
    TextView licenseText;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_privacy_policy;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.about_third_party);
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
        // The screen view is reported once here during view setup; this class does not override
        // onResume.
        App.trackScreen(((App) getApplication()).getTracker(), TrackedScreen.PRIVACY_POLICY.toString());
        licenseText = findViewById(R.id.txt_privacy_policy_text);
    }

    @Override
    public void loadData() {
        // The whole license file is read into the view on each loadData call.
        licenseText.setText(AppUtils.readRawResource(this, R.raw.license));
    }

    @Override
    public void setupListeners() {

    }
}
