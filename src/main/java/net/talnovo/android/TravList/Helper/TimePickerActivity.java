/*
 * Form screen that shows one of five picker layouts, chosen by the timePickerType extra, and
 * returns the user's choice. readIntentExtras runs inside initViews, so the type, title and preset
 * date are set before loadData picks the views for the type and before the base class puts
 * pickerTitle in the action bar. On Done, the four date types return a string under the checkin
 * extra with RESULT_OK. Quiet hours instead writes both times to SharedPrefs and sets no result.
 * In every case the screen then finishes.
 */
package net.talnovo.android.TravList.Helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.UI.TimeIntervalView;
import net.talnovo.android.TravList.Util.DateUtils;

public class TimePickerActivity extends FormActivity {

    /**
     * Types of time pickers
     *
     * Date ======================= DatePicker only
     * Birthday ===================== DatePicker only
     * Quiet Hours ================= Two TimePickers
     * Date and Time =============== DatePicker and TimePicker
     * Date and Interval ===========  DatePicker and TimeIntervalView
     */
    public enum PickerType {
        DATE,
        BIRTHDAY,
        QUIET_HOURS,
        DATE_AND_TIME,
        DATE_AND_INTERVAL
    }

    /**
     * startTimePicker is used only for the quiet hours start. endTimePicker holds the quiet hours
     * end and is also the single time picker for DATE_AND_TIME.
     */
    private TimePicker startTimePicker, endTimePicker;
    private DatePicker startDatePicker;
    private TextView dateText, timeText;
    private TextView doneButton;
    private RelativeLayout progressContainer;
    private PickerType pickerType;
    private String startTitle;
    private String endTitle;
    private String pickerTitle;
    private RelativeLayout intervalContainer;
    private TimeIntervalView timeIntervalView;
    /**
     * The preset value from the date extra, used to fill the date and time pickers and the
     * interval. It may be null.
     */
    private String date;
    /**
     * The earliest date the date picker allows. It is null when the date min extra is present but
     * empty.
     */
    private String minDate;


    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public boolean useSlideAnimation() {
        return true;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.date_and_timer_picker_fragment;
    }

    @Override
    public String getTitleText() {
        // Valid because readIntentExtras has already run inside initViews when the base class
        // builds the action bar.
        return pickerTitle;
    }

    @Override
    public void initViews() {
        startTimePicker = findViewById(R.id.tp_start_time);
        endTimePicker = findViewById(R.id.tp_end_time);
        startDatePicker = findViewById(R.id.dp_start_date);
        dateText = findViewById(R.id.tv_date);
        progressContainer = findViewById(R.id.ll_progress_container);
        timeText = findViewById(R.id.tv_time);
        doneButton = findViewById(R.id.tv_done);
        intervalContainer = findViewById(R.id.tiw_time_interval);
        timeIntervalView = findViewById(R.id.tiw_time);
        readIntentExtras();
    }

    @Override
    public void loadData() {
        showViewsForPickerType();
    }

    @Override
    public void setupListeners() {
        doneButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveResult();
            }
        });
    }

    private void showViewsForPickerType() {
        // The picker type must be set. A missing extra leaves it null, and a switch on a null enum
        // throws NullPointerException.
        switch (pickerType) {
            case DATE:
                showDateOnly();
                break;
            case QUIET_HOURS:
                showQuietHours();
                break;
            case DATE_AND_TIME:
                showDateAndTime();
                break;
            case DATE_AND_INTERVAL:
                showDateAndInterval();
                break;
            case BIRTHDAY:
                showBirthday();
        }
    }

    private Calendar buildSelectedCalendar() {
        // Starts from the current moment, so only the date fields change and the time of day stays
        // at now. getSelectedDate formats the date alone, so that time is never returned.
        // DatePicker months are 0-based, like Calendar.MONTH, so no offset is needed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, startDatePicker.getYear());
        calendar.set(Calendar.MONTH, startDatePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, startDatePicker.getDayOfMonth());

        return calendar;
    }

    private void saveResult() {
        switch (pickerType) {
            case DATE:
                Intent dateIntent = new Intent();
                // DATE and BIRTHDAY both return the picked date as yyyy-MM-dd under the same
                // checkin key.
                String startDate = getSelectedDate();
                dateIntent.putExtra("checkin", startDate);
                setResult(Activity.RESULT_OK, dateIntent);
                break;
            case BIRTHDAY:
                Intent birthDateIntent = new Intent();
                String startDateString = getSelectedDate();
                birthDateIntent.putExtra("checkin", startDateString);
                setResult(Activity.RESULT_OK, birthDateIntent);
                break;
            case QUIET_HOURS:
                saveQuietHours();
                break;
            case DATE_AND_TIME:
                Intent dateAndTimeIntent = new Intent();
                // The time comes from endTimePicker, the only time picker shown for this type. At
                // 9:05 the result is the date followed by " 09:05:00".
                String startDateAndTime = getSelectedDate() + " "
                        + formatHour(endTimePicker) + ":" +formatMinute(endTimePicker) + ":" + "00";
                dateAndTimeIntent.putExtra("checkin", startDateAndTime);
                setResult(Activity.RESULT_OK, dateAndTimeIntent);
                break;
            case DATE_AND_INTERVAL:
                Intent dateAndIntervalIntent = new Intent();
                // The interval type returns the date and the hour from the interval view, joined
                // by a comma rather than a space.
                String startDateAndInterval = getSelectedDate()
                        + "," + timeIntervalView.getHourFromTimeInterval();
                dateAndIntervalIntent.putExtra("checkin", startDateAndInterval);
                setResult(Activity.RESULT_OK, dateAndIntervalIntent);
                break;
        }

        // Also reached for quiet hours, which set no result, so the caller gets the default
        // RESULT_CANCELED.
        finish();
    }

    private void applyInterval() {
        timeIntervalView.setSelectedInterval(getSelectedInterval());
    }

    private int getSelectedInterval() {
        // Picks the hour to select: the current hour for a null or empty date, and also when the
        // date splits on spaces into four parts or fewer. With more than four parts, the third
        // part plus ":00" is parsed, and a parse failure selects 0.
        if (date ==null || date.equals(""))
            return DateUtils.getCurrentHour();

        String[] temp = date.split(" ");
        if (temp.length > 4) {
            try {
                return DateUtils.getHourOfTime(temp[2] + ":00");
            } catch (ParseException e) {
                return 0;
            }
        } else {
            return DateUtils.getCurrentHour();
        }
    }

    private void initDatePicker() {
        // With no preset date, the picker keeps its own starting date.
        if (date !=null)
        startDatePicker.updateDate(
                DateUtils.getYear(date),
                DateUtils.getMonth(date),
                DateUtils.getDayOfMonth(date));

        if (minDate != null) {
            try {
                // If minDate cannot be parsed, the picker is left with no minimum.
                startDatePicker.setMinDate(DateUtils.parseToMillis(minDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void initTimePicker() {
        if (date != null) {
            // The picker takes the hour of the day (0-23), read from the time after the space.
            try {
                // The hour and minute are read by different helpers: the hour from the text after
                // the first space, the minute from the whole string.
                endTimePicker.setCurrentHour(DateUtils.getHourOfTime(date.substring(date.indexOf(" ") + 1)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            endTimePicker.setCurrentMinute(DateUtils.getMinuteFromDateTime(date));
        }
    }

    private String formatHour(TimePicker timePicker) {

        int hour;
        // getHour exists only from API 23, so older versions use getCurrentHour. The result is
        // padded to two digits, so hour 7 gives "07" and hour 14 gives "14".
        if (Build.VERSION.SDK_INT >=23)
            hour = timePicker.getHour();
        else
            hour = timePicker.getCurrentHour();

        return (hour >= 10 ) ? hour + "" :  "0" + hour;
    }

    private String formatDate(Date date) {
        // A fixed US locale keeps the format and digits the same whatever the device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(date);
    }

    private void setPickerTime(TimePicker timePicker, String time) {

        int sdk = Build.VERSION.SDK_INT;
        // A time that cannot be parsed leaves the picker at its current value.
        try {
            if (sdk >= 23) {
                timePicker.setHour(DateUtils.getHourOfTime(time));
                timePicker.setMinute(DateUtils.getMinuteOfTime(time));
            } else {
                timePicker.setCurrentHour(DateUtils.getHourOfTime(time));
                timePicker.setCurrentMinute(DateUtils.getMinuteOfTime(time));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private String formatMinute(TimePicker timePicker) {

        int minute;
        // Same version split and two-digit padding as formatHour: minute 5 gives "05".
        if (Build.VERSION.SDK_INT >=23)
            minute = timePicker.getMinute();
        else
            minute = timePicker.getCurrentMinute();

        return (minute >= 10 ) ? minute + "" :  "0" + minute;
    }

    private void saveQuietHours() {

        // Both values are stored as HH:mm:00 strings, the format that showQuietHours reads back
        // through setPickerTime.
        SharedPrefs.setQuietHoursEnd(this,
                formatHour(endTimePicker) + ":" + formatMinute(endTimePicker) + ":00");
        SharedPrefs.setQuietHoursStart(this,
                formatHour(startTimePicker) + ":" + formatMinute(startTimePicker) + ":00");
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        // With no intent, every field stays null, and the type switch in loadData then fails.
        if (intent == null)
            return;

        pickerType = (PickerType) intent.getSerializableExtra("timePickerType");
        startTitle = intent.getStringExtra("startTitle");
        endTitle = intent.getStringExtra("endTitle");
        pickerTitle = intent.getStringExtra("timePickerTitle");
        date = intent.getStringExtra("date");
        // Three cases: without the date min extra, today is the minimum; with an empty one, there
        // is no minimum; otherwise the given value is used. BIRTHDAY therefore also gets today as
        // its minimum unless the caller passes that extra.
        minDate = intent.hasExtra("date min") ?
                TextUtils.isEmpty(intent.getStringExtra("date min"))
                ? null : intent.getStringExtra("date min")
                : DateUtils.getTodayDate();
    }

    private void showDateOnly() {

        startTimePicker.setVisibility(View.GONE);
        endTimePicker.setVisibility(View.GONE);
        dateText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
        startDatePicker.setVisibility(View.VISIBLE);

        doneButton.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        initDatePicker();
    }

    /**
     * Shows the same views as showDateOnly. The two types differ only in the caller's handling of
     * the result.
     */
    private void showBirthday() {

        startTimePicker.setVisibility(View.GONE);
        endTimePicker.setVisibility(View.GONE);
        dateText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
        startDatePicker.setVisibility(View.VISIBLE);

        doneButton.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        initDatePicker();
    }

    /**
     * The date picker's visibility is not changed here, so it stays as the layout sets it. Both
     * time pickers are filled from the stored quiet hours.
     */
    private void showQuietHours() {

        progressContainer.setVisibility(View.GONE);
        startTimePicker.setVisibility(View.VISIBLE);
        endTimePicker.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        setPickerTime(startTimePicker, SharedPrefs.getQuietHoursStart(this));
        setPickerTime(endTimePicker, SharedPrefs.getQuietHoursEnd(this));

    }

    private void showDateAndTime() {
        startTimePicker.setVisibility(View.GONE);
        endTimePicker.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        startDatePicker.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        initDatePicker();
        // The date picker is filled before the time picker; both read the same preset date string.
        initTimePicker();
    }

    private void showDateAndInterval() {
        startTimePicker.setVisibility(View.GONE);
        endTimePicker.setVisibility(View.GONE);
        dateText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        startDatePicker.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        intervalContainer.setVisibility(View.VISIBLE);
        // The interval view is shown only for this type. The other types leave it as the layout
        // sets it.
        timeIntervalView.setInterval(1);
        applyInterval();

    }

    public String getSelectedDate() {
        // Public so that the picked date, as yyyy-MM-dd, can be read from the date picker at any
        // time, not only when saving.
        return formatDate(buildSelectedCalendar().getTime());
    }

}
