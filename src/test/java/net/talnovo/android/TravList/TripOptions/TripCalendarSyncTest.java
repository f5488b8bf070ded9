/*
 * Checks that a trip can be added to the device calendar and then opened there. setUp registers
 * DeviceCalendar under the calendar authority, so content resolver calls reach its in-memory
 * events table. The test loads the agency's Dubai trip, and tapping "add to calendar" must start
 * an insert intent with a title, a start time and a description of the services. It then acts as
 * the calendar app: it writes the event into the provider and returns RESULT_OK. After that, the
 * trip must hold the event's row id, and a second tap must view that event instead of inserting
 * another.
 */
package net.talnovo.android.TravList.TripOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.SampleTrips;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TripCalendarSyncTest {

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        SampleTrips.referenceData();
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
    }

    @Test
    public void theTripGoesToTheCalendarAndItsEventIsKept() throws Exception {
        // the agency's Dubai trip: a flight out, a hotel, a flight back
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        Trip trip = SampleTrips.loadByCode(home, "AWL501");
        TripOptionsActivity options = Robolectric.buildActivity(TripOptionsActivity.class, new Intent().putExtra("trip", trip)).setup().get();
        // The calendar permissions are granted after the options screen is set up but before the
        // first tap.
        shadowOf(options.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        options.findViewById(R.id.ll_add_to_calendar).performClick();
        ShadowActivity.IntentForResult insert = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.intent.getType());
        assertEquals("Dubai", insert.intent.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is the trip's start date in milliseconds; getLongExtra returns 0 if it is
        // missing, which would not match.
        assertEquals(DateUtils.parseToMillis(trip.getStartDate()), insert.intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        String description = insert.intent.getStringExtra(CalendarContract.Events.DESCRIPTION);
        assertTrue(description, description.startsWith("Flight\n"));
        // Each airport is written as name, code in brackets, " , ", then the city.
        assertTrue(description, description.contains("King Khalid International Airport(RUH) , Riyadh"));
        assertTrue(description, description.contains("Hotel\n"));
        assertTrue(description, description.contains("Baniyas Road, Deira, Dubai"));
        assertTrue(description, description.contains("Dubai International Airport(DXB) , Dubai"));

        // the calendar app writes the event and comes back
        ContentValues event = new ContentValues();
        // The values are copied from the insert intent, as a calendar app would save them.
        event.put(CalendarContract.Events.TITLE, insert.intent.getStringExtra(CalendarContract.Events.TITLE));
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, insert.intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        event.put(CalendarContract.Events.DTEND, insert.intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        Uri written = options.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event);
        // The result carries no data intent, yet the trip must afterwards hold the written row's
        // id.
        shadowOf(options).receiveResult(insert.intent, Activity.RESULT_OK, null);
        // The last path segment of the written URI, 1 in the traced case, is the id the trip must
        // have stored.
        assertEquals(Long.parseLong(written.getLastPathSegment()), DatabaseHelper.getInstance().getTripByGuid(trip.getUUID()).getTripCalendarId());

        // the trip now opens its event
        options.findViewById(R.id.ll_add_to_calendar).performClick();
        // Once the trip has an event id, the same tap starts a view of that event instead of a new
        // insert.
        Intent view = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(written.toString(), view.getDataString());
    }
}
