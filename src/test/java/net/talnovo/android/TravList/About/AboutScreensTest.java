/*
 * Robolectric tests for the About menu. Each test starts from a fresh database filled by one run
 * of the sync service, opens a row of AboutActivity and checks that the screen it leads to shows
 * the matching text. The helpers open, text and content keep the tests short; content reads the
 * expected value straight from DatabaseHelper, so the checks follow whatever the sync imported
 * rather than fixed strings.
 */
package net.talnovo.android.TravList.About;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.SyncService;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.UI.FaqListAdapter;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The About menu's screens, showing the bundled content-management entries and licence text. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    private Activity menu;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        // The bundled data (content management among it) is imported by the sync service.
        Intent sync = new Intent(App.getAppContext(), SyncService.class).setAction("net.talnovo.travlist.Base.action.Sync");
        // handleIntent runs the service's work within this call, so the content rows exist before
        // the About menu is built below.
        Robolectric.buildIntentService(SyncService.class, sync).handleIntent();
        menu = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * Clicks a row on the menu and returns what Start.next gives for the menu, which the tests use
     * as the screen the row opened; every call clicks on the same menu instance.
     */
    private Activity open(int row) {
        menu.findViewById(row).performClick();
        return Start.next(menu);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first stored entry of the given type; if none was imported, get(0) throws and the
     * test fails.
     */
    private static String content(String type) {
        return DatabaseHelper.getInstance().getContentByType(type).get(0).getContent();
    }

    @Test
    public void aboutShowsTheTextTheVersionAndOpensTheLinks() {
        Activity about = open(R.id.tv_about_travlist);

        assertTrue(about instanceof AboutTravListActivity);
        assertTrue(text(about, R.id.txt_about).startsWith("\nAl Awali keeps your whole trip in one place"));
        assertEquals("Version 1.0", text(about, R.id.tv_version));
        // No Facebook app is installed, so its web page opens.
        about.findViewById(R.id.img_facebook).performClick();
        assertEquals("https://www.facebook.com/example.company", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.rl_dcs).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://company.example", site.getDataString());
    }

    @Test
    public void faqListsTheQuestionsWithTheirAnswers() {
        Activity faq = open(R.id.tv_faq);

        ExpandableListView list = faq.findViewById(R.id.exl_faq_list);
        FaqListAdapter adapter = (FaqListAdapter) list.getExpandableListAdapter();
        // The adapter shows one group per stored faq entry, and the next line rules out passing
        // with both counts at zero.
        assertEquals(DatabaseHelper.getInstance().getContentByType("faq").size(), adapter.getGroupCount());
        assertTrue(adapter.getGroupCount() > 0);
        assertEquals(DatabaseHelper.getInstance().getContentByType("faq").get(0).getAnswer(), adapter.getChild(0, 0));
    }

    @Test
    public void privacyPolicyAndTermsShowTheirEntries() {
        Activity privacy = open(R.id.tv_privacy_policy);
        assertEquals(content("privacyPolicy"), text(privacy, R.id.txt_privacy_policy_text));

        Activity terms = open(R.id.tv_terms);
        assertEquals(content("termsAndConditions"), text(terms, R.id.txt_privacy_policy_text));
        // Makes sure the two screens can be told apart, since the same entry on both would pass
        // both checks above.
        assertFalse(content("privacyPolicy").equals(content("termsAndConditions")));
    }

    @Test
    public void thirdPartyShowsTheBundledLicence() {
        Activity licences = open(R.id.tv_third_party);

        assertTrue(text(licences, R.id.txt_privacy_policy_text).startsWith("This app uses the following open-source software:"));
    }
}
