package net.talnovo.android.TravList.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TimePicker;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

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
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ll_quiet_hours).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();

        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, intent).setup().get();
        TimePicker start = picker.findViewById(R.id.tp_start_time);
        TimePicker end = picker.findViewById(R.id.tp_end_time);
        assertEquals(22, (int) start.getHour());
        assertEquals(30, (int) start.getMinute());
        assertEquals(10, (int) end.getHour());

        start.setHour(23);
        start.setMinute(5);
        end.setHour(7);
        end.setMinute(45);
        picker.findViewById(R.id.tv_done).performClick();

        assertEquals("23:05:00", SharedPrefs.getQuietHoursStart(App.getAppContext()));
        assertEquals("07:45:00", SharedPrefs.getQuietHoursEnd(App.getAppContext()));
        assertTrue(picker.isFinishing());
    }
}
