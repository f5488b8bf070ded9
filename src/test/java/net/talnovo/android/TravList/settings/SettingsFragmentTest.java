/*
 * A Robolectric test of the settings tab in BaseActivity: its switches write SharedPrefs, its
 * quiet-hours row opens TimePickerActivity, which saves the chosen times, and its other rows start
 * their screens. setUp seeds the preferences and one trip, then builds the activity through a
 * controller that the test keeps, so it can later pause and resume it. It idles the main looper
 * before and after the tab click. opens clicks a row and returns the class name of the activity it
 * started.
 */
package net.talnovo.android.TravList.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;
import android.widget.TimePicker;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.About.AboutActivity;
import net.talnovo.android.TravList.Accounts.Activities.ManageAccountsActivity;
import net.talnovo.android.TravList.AddTrip.Activities.AddManualCodeActivity;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Documents.DocumentsActivity;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.Helper.TimePickerActivity;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Kept so the test can pause and resume the activity after the picker saves, which makes the
     * tab show the new quiet hours.
     */
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        // as the first launch sets them
        SharedPrefs.setPushNotificationEnabled(App.getAppContext(), true);
        // Times are stored as HH:mm:ss text; the picker later shows hour 22 from this start value.
        SharedPrefs.setQuietHoursStart(App.getAppContext(), "22:30:00");
        SharedPrefs.setQuietHoursEnd(App.getAppContext(), "07:00:00");
        // a trip keeps the home tab enabled, which keeps the settings tab showing on resume
        Trip trip = new Trip();
        trip.setName("Riyadh week");
        DatabaseHelper.getInstance().saveTrip(trip, false);
        // setup takes the activity through create, start and resume, so its views exist at once.
        controller = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.action_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String opens(int id) {
        activity.findViewById(id).performClick();
        // If the click starts nothing, getNextStartedActivity returns null and this line throws,
        // failing the test at that row.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchesQuietHoursAndTheRowsThatLeadOn() {
        SwitchCompat push = (SwitchCompat) activity.findViewById(R.id.sw_push_notifications);
        assertTrue(push.isChecked());
        // The click flips the switch from on to off, and the preference is false right after it,
        // with no save step in between.
        push.performClick();
        assertFalse(SharedPrefs.isPushNotificationEnabled(activity));
        ((SwitchCompat) activity.findViewById(R.id.sw_quiet_hours)).setChecked(true);
        assertTrue(SharedPrefs.isQuietHoursEnabled(activity));

        // quiet hours are picked on the time picker, which saves them
        activity.findViewById(R.id.ll_quiet_hours).performClick();
        // Returns the activity that the row's click started, so the picker's own views can be
        // driven.
        Activity picker = Start.next(activity);
        assertTrue(picker instanceof TimePickerActivity);
        assertEquals(22, ((TimePicker) picker.findViewById(R.id.tp_start_time)).getHour());
        ((TimePicker) picker.findViewById(R.id.tp_start_time)).setHour(23);
        ((TimePicker) picker.findViewById(R.id.tp_start_time)).setMinute(15);
        ((TimePicker) picker.findViewById(R.id.tp_end_time)).setHour(6);
        ((TimePicker) picker.findViewById(R.id.tp_end_time)).setMinute(5);
        picker.findViewById(R.id.tv_done).performClick();
        assertTrue(picker.isFinishing());
        // Done writes each time as HH:mm:ss with zero seconds: 23 and 15 give 23:15:00, and 6 and
        // 5 give 06:05:00.
        assertEquals("23:15:00", SharedPrefs.getQuietHoursStart(activity));
        assertEquals("06:05:00", SharedPrefs.getQuietHoursEnd(activity));
        // After the resume the label shows each saved time as HH:mm, joined by a dash: 23:15 -
        // 06:05.
        controller.pause().resume();
        assertEquals("23:15 - 06:05", ((TextView) activity.findViewById(R.id.tv_quiet_hours_interval)).getText().toString());

        assertEquals(ManageAccountsActivity.class.getName(), opens(R.id.tv_manage_accounts));
        assertEquals(AddManualCodeActivity.class.getName(), opens(R.id.tv_add_new_trip));
        assertEquals(DocumentsActivity.class.getName(), opens(R.id.tv_my_documents));
        assertEquals(AboutActivity.class.getName(), opens(R.id.tv_about));
    }
}
