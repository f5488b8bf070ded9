/*
 * Hosts the three-page, full-screen welcome pager and handles the agency code entered on its last
 * page. onCreate binds the views first and then builds the pager. The pager's page listener reruns
 * each page's setup when that page is selected, and back steps one page left until the first page.
 * An entered code starts a LoadTripByCodeTask, which is kept in loadTripsTask so that onComplete
 * and onNoClicked can later cancel it and dismiss its dialog.
 */
package net.talnovo.android.TravList.Welcome.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Helper.PreferencesHelper;
import net.talnovo.android.TravList.UI.AccountsDialog;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;
import net.talnovo.android.TravList.Welcome.Loader.LoadTripByCodeTask;
import net.talnovo.android.TravList.Welcome.Adapters.WelcomePagerAdapter;
import net.talnovo.android.TravList.Welcome.Fragments.FirstScreenFragment;
import net.talnovo.android.TravList.Welcome.Fragments.SecondScreenFragment;
import net.talnovo.android.TravList.Welcome.Fragments.ThirdScreenFragment;
import net.talnovo.android.TravList.analytics.TrackedScreen;

public class WelcomeActivity extends AppCompatActivity implements AccountsDialog.AccountsDialogListener, ThirdScreenFragment.AgencyCodeListener {

    /**
     * Null until the first agency code is entered; onComplete and onNoClicked both check for that
     * before touching it.
     */
    private LoadTripByCodeTask loadTripsTask;
    ImageView backgroundImage;
    ViewPager viewPager;
    WelcomePagerAdapter pagerAdapter;
    CirclePageIndicator pageIndicator;
    ArrayList<Integer> screenIds;

    /**
     * Must run after setContentView, since the ids are looked up in the inflated layout;
     * setupViewPager then reads all three fields.
     */
    private void bindViews() {
        viewPager = findViewById(R.id.vp_help);
        pageIndicator = findViewById(R.id.indicator);
        backgroundImage = findViewById(R.id.iv_background);
    }

    /**
     * The indicator reads the pager's adapter, so setAdapter has to come before setViewPager.
     */
    private void setupViewPager() {
        initScreenIds();
        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // instantiateItem returns the fragment already made for a position or creates it, so
            // these casts rely on the page order in WelcomePagerAdapter.getItem; any position past
            // 1 is handled as the third page.
            @Override
            public void onPageSelected(int position) {
                // Restarts the animation or content setup of the page that became selected
                if (position == 0) {
                    ((FirstScreenFragment) pagerAdapter.instantiateItem(viewPager, 0)).animatePlanes();
                } else if (position == 1) {
                    ((SecondScreenFragment) pagerAdapter.instantiateItem(viewPager, 1)).setupDetails();
                } else {
                    ((ThirdScreenFragment) pagerAdapter.instantiateItem(viewPager, 2)).animatePlanes();
                }
            }
        });

        // Loads the welcome background image
        AppUtils.loadImageResource(this, backgroundImage, R.drawable.welcome_background);
    }

    private void initScreenIds() {
        screenIds = new ArrayList<>();
    }

    //region AgencyCodeListener implementation
    @Override
    public void onAgencyCodeEntered(String agencyCode) {
        // A new task is made per entered code, and the field keeps only the latest one for
        // Cancel to stop.
        loadTripsTask=new LoadTripByCodeTask(this, getString(R.string.load_trips));
        loadTripsTask.execute(agencyCode);
    }

    //endregion

    @Override
    public void onComplete() {
        // Cancel on the loading dialog: the request is marked, then the task and its dialog go.
        if(loadTripsTask!=null){
            loadTripsTask.cancelRequest();
            onNoClicked();
        }
    }

    /**
     * Marks registration as skipped before leaving, then finishes so that back from BaseActivity
     * does not come back to the welcome pages.
     */
    public void openBaseScreen() {
        PreferencesHelper.setRegisterSkipped(true, WelcomeActivity.this);
        Intent intent = new Intent(this, BaseActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Also reached from onComplete, and does nothing when no code has been entered yet; the task
     * is cancelled before its dialog is dismissed.
     */
    @Override
    public void onNoClicked(){
        if(loadTripsTask!=null){
            loadTripsTask.cancel(true);
            loadTripsTask.getDialog().dismiss();
        }
    }

    /**
     * On page 0 back behaves as default; from page 2 a press goes to page 1, the next to page 0,
     * and only a third press leaves.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit_activity);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.fragment_app_intro);

        // bindViews must come first because setupViewPager uses the pager, the indicator and the
        // background view.
        bindViews();
        setupViewPager();
    }

    /**
     * Tracking here rather than in onCreate records the welcome screen again each time it returns
     * to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Screen tracking
        App.trackScreen(((App) getApplication()).getTracker(), TrackedScreen.WELCOME_SCREEN.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
