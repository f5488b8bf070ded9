package net.talnovo.android.TravList.About;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.ContentManagement;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.analytics.TrackedScreen;

public class AboutTravListActivity extends FormActivity {
    /**
     * Row layouts used as tap targets; they are found in initViews and given click listeners in
     * setupListeners.
     */
    RelativeLayout facebookButton;
    TextView aboutText;
    TextView versionText;
    TextView copyrightText;
    RelativeLayout twitterButton;
    RelativeLayout googleButton;
    RelativeLayout linkedinButton;
    RelativeLayout dcsButton;


    @Override
    public int getLayoutResource() {
        return R.layout.fragment_about_travlist;
    }

    @Override
    public String getTitleText() {
        // The app name string is substituted into the about-title format string.
        return String.format(getString(R.string.about_fragment_travlist), getString(R.string.app_name));
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it, normally a browser; every web
     * fallback below goes through here.
     */
    private void openUrl(String url) {
        Intent goToUrl = new Intent(Intent.ACTION_VIEW);
        goToUrl.setData(Uri.parse(url));
        startActivity(goToUrl);
    }

    /**
     * The year comes from today's date each time this runs, so the notice stays current without
     * any change to the resources.
     */
    private void showCopyright() {
        copyrightText.setText(String.format(
                getString(R.string.about_travlist_all_rights),
                DateUtils.getYearString(DateUtils.getTodayDate()),
                getString(R.string.title_activity_travel_assist)));
    }


    /**
     * Opens the Facebook page: in the native app if installed, otherwise in a browser.
     */
    private void openFacebook() {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the Facebook app is not installed,
            // which sends control to the web page in the catch; flags 0 request no extra package
            // details.
            pm.getPackageInfo("com.facebook.katana", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
            startActivity(intent);

        } catch (PackageManager.NameNotFoundException e) {
            openUrl("https://www.facebook.com/example.company");
        }

    }

    /**
     * Opens the Google+ profile. Restricting the intent to one package makes startActivity fail
     * when that app is absent, and the catch then opens the web URL.
     */
    private void openGooglePlus() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://plus.google.com/100000000000000000000"));
            intent.setPackage("com.google.android.apps.plus");
            startActivity(intent);
        } catch (Exception e) {
            openUrl("https://plus.google.com/100000000000000000000/posts");
        }
    }
    private void openTwitter() {
        PackageManager pm = getPackageManager();
        try {
            // Same installed-app check as Facebook, but the broader catch also routes any failure
            // of startActivity to the web profile.
            pm.getPackageInfo("com.twitter.android", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1000000000"));
            startActivity(intent);
        } catch (Exception e) {
            openUrl("https://twitter.com/example_company");
        }

    }

    private void openLinkedIn() {

        PackageManager pm = getPackageManager();
        try {
            // Installed-app check as above; if the LinkedIn app is absent or cannot take the link,
            // the company web page opens instead.
            pm.getPackageInfo("com.linkedin.android", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("linkedin://1000000"));
            startActivity(intent);

        } catch (Exception e) {
            openUrl("https://www.linkedin.com/company/1000000");
        }

    }

    @Override
    public void initViews() {
        copyrightText = findViewById(R.id.txt_copyright);
        aboutText = findViewById(R.id.txt_about);
        versionText = findViewById(R.id.tv_version);
        dcsButton = findViewById(R.id.rl_dcs);
        facebookButton = findViewById(R.id.img_facebook);
        twitterButton = findViewById(R.id.img_twitter);
        googleButton = findViewById(R.id.img_google);
        linkedinButton = findViewById(R.id.img_linkedin);

    }

    @Override
    public void loadData() {
        // The app version from AppUtils fills the placeholder in the version format string.
        versionText.setText(getString(R.string.about_travlist_verion, AppUtils.getAppVersion(this)));
        showCopyright();
        // Only the first stored "aboutTravList" row is shown, padded with one blank line above and
        // below; a null or empty result leaves the layout's own text in place.
        List<ContentManagement> data = DatabaseHelper.getInstance().getContentByType("aboutTravList");
        if (data != null && data.size() != 0) {
            aboutText.setText("\n" + data.get(0).getContent() + "\n");
        }
    }

    @Override
    public void setupListeners() {
        // Each listener only delegates to its handler, so the fallback logic lives in the open
        // methods.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFacebook();
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGooglePlus();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTwitter();
            }
        });

        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLinkedIn();
            }
        });

        dcsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The website is opened directly in a browser with no native-app check.
                openUrl("http://company.example");
            }
        });
    }

    @Override
    protected void onResume() {
        // Reported on every resume, so coming back to this screen counts as another view.
        super.onResume();
        App.trackScreen(((App) getApplication()).getTracker(), TrackedScreen.ABOUT_TRAVLIST.toString());
    }
}
