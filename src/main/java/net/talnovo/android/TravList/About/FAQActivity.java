/*
 * Shows the locally stored FAQ entries in an expandable list. loadData reads every content row of
 * type "faq" from the database helper, copies them into a new list and builds a fresh
 * FaqListAdapter from it; faqList must already be assigned by initViews.
 */
package net.talnovo.android.TravList.About;

import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.ContentManagement;
import net.talnovo.android.TravList.UI.FaqListAdapter;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.analytics.TrackedScreen;

public class FAQActivity extends FormActivity {
    ExpandableListView faqList;
    FaqListAdapter faqAdapter;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_faq;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.about_fragment_faq);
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
        faqList = findViewById(R.id.exl_faq_list);
    }

    @Override
    public void loadData() {
        // The query result is copied into a new ArrayList, and that copy, not the list returned by
        // the database helper, is what the adapter receives.
        ArrayList<ContentManagement> faqItems = new ArrayList<>();
        List<ContentManagement> faq_questions = DatabaseHelper.getInstance().getContentByType("faq");
        faqItems.addAll(faq_questions);

        // A new adapter replaces any earlier one each time loadData runs.
        faqAdapter = new FaqListAdapter(this, faqItems);
        faqList.setAdapter(faqAdapter);
    }

    @Override
    public void setupListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        App.trackScreen(((App) getApplication()).getTracker(), TrackedScreen.FEED_BACK.toString());
    }
}
