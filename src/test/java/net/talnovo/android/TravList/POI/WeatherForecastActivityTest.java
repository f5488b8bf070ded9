/*
 * Robolectric tests of the weather display. The first test opens the attractions screen for a
 * Jeddah trip, waits for its temperature and taps the weather strip. It then checks that
 * WeatherForecastActivity repeats that temperature and shows a description, an icon and six day
 * rows. The second test runs the service that the main screen's card started and hands the
 * "weather_finished" answer to the home screen. It then reads the card's temperature and icon from
 * a newly obtained home screen.
 */
package net.talnovo.android.TravList.POI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Base.Activities.BaseActivity;
import net.talnovo.android.TravList.Models.Trip;
import net.talnovo.android.TravList.POI.Activities.WeatherForecastActivity;
import net.talnovo.android.TravList.SampleTrips;
import net.talnovo.android.TravList.Start;
import net.talnovo.android.TravList.TestData;
import net.talnovo.android.TravList.Util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so both tests start from what Guides.setUp prepares.
        Guides.setUp();
    }

    /**
     * Drops every character that is not a digit or a minus sign, then parses what is left. For
     * example, "↑31°C" gives 31 and "-4°C" gives -4. Text with no digits, or with a minus sign
     * between digits such as "20-25", makes parseInt throw, which fails the test.
     */
    private static int degrees(TextView view) {
        return Integer.parseInt(view.getText().toString().replaceAll("[^0-9-]", ""));
    }

    @Test
    public void theCitysDaysWithTemperaturesAndIcons() throws Exception {
        Activity attractions = Guides.attractions(Guides.trip("Jeddah"));
        TextView today = (TextView) attractions.findViewById(R.id.txt_temperature);
        // Polls until the temperature view is visible, so the range check below reads its text
        // only after that.
        TestData.await(() -> today.getVisibility() == View.VISIBLE);
        // Jeddah is warm all year
        assertTrue(today.getText().toString(), degrees(today) >= 20 && degrees(today) <= 40);

        // Guides.tap is given the forecast container and returns the activity it opened; the next
        // line checks which class that activity is.
        Activity forecast = Guides.tap(attractions, attractions.findViewById(R.id.ll_weather_forecast));
        assertEquals(WeatherForecastActivity.class, forecast.getClass());
        // The two texts are compared as strings, so the forecast screen must format the
        // temperature exactly as the attractions screen does.
        assertEquals(today.getText().toString(), ((TextView) forecast.findViewById(R.id.txt_temperature)).getText().toString());
        // Only the city name and the " | " separator are checked; the date after them is left
        // free.
        assertTrue(((TextView) forecast.findViewById(R.id.txt_date_and_location)).getText().toString().startsWith("Jeddah | "));
        assertEquals("Clear sky", ((TextView) forecast.findViewById(R.id.txt_description)).getText().toString());
        assertNotNull(((ImageView) forecast.findViewById(R.id.img_weather_icon)).getDrawable());
        // the next six days, each with its icon, date and warmest above coolest
        LinearLayout days = (LinearLayout) forecast.findViewById(R.id.ll_container);
        // Exactly six rows are expected; one more or one fewer fails the test.
        assertEquals(6, days.getChildCount());
        for (int i = 0; i < days.getChildCount(); i++) {
            View day = days.getChildAt(i);
            assertNotNull(((ImageView) day.findViewById(R.id.img_weather_icon)).getDrawable());
            assertTrue(Guides.text(day, R.id.txt_date).length() > 0);
            TextView max = (TextView) day.findViewById(R.id.txt_max_temp);
            TextView min = (TextView) day.findViewById(R.id.txt_min_temp);
            // The arrow is checked on the raw text, while degrees strips it before comparing. The
            // comparison is strict, so equal values such as "↑25" and "25" fail. The message shows
            // both texts on failure.
            assertTrue(max.getText() + " " + min.getText(), max.getText().toString().startsWith("\u2191") && degrees(max) > degrees(min));
        }
    }

    @Test
    public void anUpcomingTripsCardShowsTheForecast() throws Exception {
        Trip trip = Guides.trip("London", 2);
        BaseActivity home = Guides.home();
        // the weather service the card started, and its answer delivered to the main screen
        Start.runStartedServices();
        Intent answer = null;
        // Keeps the last broadcast whose action is "weather_finished". If none was sent, answer
        // stays null and the broadcast call below fails on it.
        for (Intent sent : shadowOf(App.instance).getBroadcastIntents()) if ("weather_finished".equals(sent.getAction())) answer = sent;
        // Delivers the intent only to receivers registered under the home screen's base context,
        // with the home screen as their context, then idles the main looper.
        SampleTrips.broadcast(home, answer);

        // the card, as the main screen next shows it
        View weather = Guides.onCard(Guides.home(), trip, R.id.wv_weather);
        TextView temperature = (TextView) weather.findViewById(R.id.txt_temperature);
        assertEquals(View.VISIBLE, temperature.getVisibility());
        // The pattern allows an optional minus sign, then digits, then "°C" with no space. "18°C"
        // and "-3°C" pass; "18 °C" fails.
        assertTrue(temperature.getText().toString(), temperature.getText().toString().matches("-?[0-9]+\u00b0C"));
        assertNotNull(((ImageView) weather.findViewById(R.id.img_weather_icon)).getDrawable());
    }
}
