/*
 * Checks TimePickerActivity in two modes. In quiet-hours mode, reached from the home screen's
 * settings tab, it saves start and end back to SharedPrefs as HH:mm:ss. In date-and-time mode, it
 * returns the chosen value unchanged. The first test follows the real navigation to get the launch
 * intent; the second builds the intent with its extras directly.
 */
package net.talnovo.android.TravList.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TimePicker;

import java.time.LocalDate;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimePickerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
    }

    @Test
    public void quietHoursArePickedFromTheSettingsAndSaved() {
        // the defaults the splash screen sets on first start
        SharedPrefs.setQuietHoursStart(App.getAppContext(), "22:30:00");
        SharedPrefs.setQuietHoursEnd(App.getAppContext(), "10:00:00");
        // Quiet hours are stored before the home screen is built, so the picker has 22:30 and
        // 10:00 to open on.
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        // Idling after the tab switch lets the settings view appear before ll_quiet_hours is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ll_quiet_hours).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();

        // The picker is launched with the intent the settings screen started, so its extras are
        // exactly what that screen sends.
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, intent).setup().get();
        TimePicker start = picker.findViewById(R.id.tp_start_time);
        TimePicker end = picker.findViewById(R.id.tp_end_time);
        // "22:30:00" opens as hour 22 and minute 30, and "10:00:00" as hour 10.
        assertEquals(22, (int) start.getHour());
        assertEquals(30, (int) start.getMinute());
        assertEquals(10, (int) end.getHour());

        // The values entered are 23:05 and 7:45. The assertions below expect them saved with zero
        // padding, as "23:05:00" and "07:45:00".
        start.setHour(23);
        start.setMinute(5);
        end.setHour(7);
        end.setMinute(45);
        picker.findViewById(R.id.tv_done).performClick();

        assertEquals("23:05:00", SharedPrefs.getQuietHoursStart(App.getAppContext()));
        assertEquals("07:45:00", SharedPrefs.getQuietHoursEnd(App.getAppContext()));
        // Done both saves the values and finishes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aPickedAfternoonTimeOpensAtThatHourAndComesBackUnchanged() {
        // a car rental's pick-up picker reopened on the time chosen before
        String chosen = LocalDate.now().plusDays(9) + " 14:30:00";
        // The chosen time is 14:30, nine days after today, so it lies after the minimum date of
        // today.
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, new Intent()
                .putExtra("timePickerType", TimePickerActivity.PickerType.DATE_AND_TIME)
                .putExtra("date min", DateUtils.getTodayDate())
                .putExtra("date", chosen)).setup().get();
        // The end picker opens on the chosen hour, 14 in 24-hour form.
        assertEquals(14, (int) ((TimePicker) picker.findViewById(R.id.tp_end_time)).getHour());

        // Done with no changes must return the chosen string unchanged under the checkin extra.
        picker.findViewById(R.id.tv_done).performClick();
        assertEquals(chosen, shadowOf(picker).getResultIntent().getStringExtra("checkin"));
    }
}
