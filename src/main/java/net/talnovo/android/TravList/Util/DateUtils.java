/*
 * Converts the app's text dates ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "HH:mm:ss") to and from
 * epoch values, single calendar fields and display strings that follow the device's locale and
 * 12/24-hour setting. Every method builds its own SimpleDateFormat and GregorianCalendar per call,
 * so the methods share no state; the server offset comes from SharedPrefs and the 12/24 setting
 * from a Context. Most methods catch parse failures and return a fallback such as "-", "", 0, -1
 * or null, while getMinuteOfTime, getHourOfTime, getMillisDifference and parseToMillis throw
 * ParseException instead. Several methods are thin wrappers around others, and getTimeAgoText
 * depends on the current hour from getCurrentHour.
 */
package net.talnovo.android.TravList.Util;

import android.content.Context;
import android.os.SystemClock;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.SharedPrefs;

public class DateUtils {

	/**
	 * Adds the stored time difference to the seconds since boot. The result therefore moves with
	 * elapsed realtime, which does not jump when the user changes the wall clock. With no
	 * difference stored (before the first sync, and after a reboot clears it) the wall clock is used.
	 */
	public static int getUptimeSeconds() {
		int timeDiff = SharedPrefs.getServerTimeOffset(App.getAppContext());
		if (timeDiff == 0) return (int) (System.currentTimeMillis() / 1000);
		// Truncated to whole seconds before the offset is added, so the sum is in the same seconds
		// unit as the wall-clock branch.
		int uptime = (int)( SystemClock.elapsedRealtime() / 1000 );

		return uptime + timeDiff;
	}

	/**
	 * Parses a 24-hour "HH:mm:ss" string with the US locale and returns its minute field. For
	 * example, "14:35:00" gives 35. A malformed string throws ParseException to the caller.
	 */
	public static int getMinuteOfTime(String time) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		java.util.Date date = simpleDateFormat.parse(time);

		Calendar cal=new GregorianCalendar();
		cal.setTime(date);

		return cal.get(Calendar.MINUTE);
	}

	/**
	 * Returns the second argument's time minus the first's, in milliseconds, so (now, start) gives
	 * the time left until start. A null from gives 0, and so does a parse failure, because both
	 * values stay at 0.
	 */
	public static long getMillisBetween(String to, String from) {
		if (from != null) {
			long fromTime = 0;
			long toTime = 0;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Date dateFrom = null;
			Date dateTo = null;

			try {
				// A value shorter than 12 characters is treated as a bare date and padded to
				// midnight so it fits the full pattern; only from is padded, so to must already
				// carry a time.
				if (from.length() < 12)
					from += " 00:00:00";

				// The variable names are swapped: dateTo holds from and dateFrom holds to. As a
				// result fromTime ends up as from's millis and toTime as to's millis.
				dateTo = simpleDateFormat.parse(from);
				dateFrom = simpleDateFormat.parse(to);

				Calendar calendar = new GregorianCalendar();
				calendar.setTime(dateFrom);

				Calendar cal = new GregorianCalendar();
				cal.setTime(dateTo);

				fromTime = cal.getTimeInMillis();
				toTime = calendar.getTimeInMillis();
			}
			catch (ParseException e) {
				e.printStackTrace();
			}



			// Example: to "2020-01-01 00:00:00" and from "2020-01-02" give 86400000.
			return (fromTime - toTime);
		}
		else {
			return 0;
		}
	}

	/**
	 * Multiplies the epoch seconds by 1000 and prints a 24-hour "HH:mm" in the device time zone,
	 * whatever the user's 12/24 setting. For example, 3600 gives "01:00" in a UTC zone.
	 */
	public static String formatTime(long timeInSeconds) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(timeInSeconds * 1000);
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return df.format(c.getTime());

	}

	/**
	 * The time of a full "yyyy-MM-dd HH:mm:ss" value, as formatTimeForLocale gives it.
	 */
	public static String formatTime(String dateTime, Context context) {
		return formatTimeForLocale(dateTime, context);
	}

	/**
	 * The date of a "yyyy-MM-dd" or full date-time value, as formatMediumDate gives it.
	 */
	public static String formatDate(String dateTime) {
		return formatMediumDate(dateTime);
	}

	/**
	 * Both the parse and the output follow the device's 12/24-hour setting. Only the time of day
	 * is kept, so the result wraps past midnight: "23:30" plus 2 gives "01:30" in 24-hour mode.
	 */
	public static String addHoursToTime(String time, int hour) {
		Date date=null;
		DateFormat formatter;

		if (android.text.format.DateFormat.is24HourFormat(App.getAppContext()))
			formatter = new SimpleDateFormat("HH:mm", Locale.getDefault() );
		else
			formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());

		try{ date =  formatter.parse(time); }
		catch (ParseException e){ e.printStackTrace(); return null; }

		// A time in the other style does not parse, and null is returned.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// Adding to Calendar.HOUR moves the instant by whole hours, the same as HOUR_OF_DAY would.
		// A negative value moves it backwards.
		calendar.add(Calendar.HOUR, hour);

		if (android.text.format.DateFormat.is24HourFormat(App.getAppContext()))
			formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		else
			formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault() );

		return formatter.format(calendar.getTime());
	}

	/**
	 * Returns the shifted date-time as "yyyy-MM-dd HH:mm:ss". A date-only input is padded to
	 * midnight first, and null is returned when the input does not parse.
	 */
	public static String addDuration(String dateTime, int years, int months, int days, int hours, int minutes, int seconds) {
		java.util.Date date = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			if (dateTime.length() < 12)
				dateTime += " 00:00:00";

			date = simpleDateFormat.parse(dateTime);

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);

			// The fields are added in order from largest to smallest, and each add clamps to the
			// end of the month. So "2021-01-31" plus 1 month and 1 day goes to Feb 28 and then to
			// Mar 1.
			calendar.add(Calendar.YEAR, years);
			calendar.add(Calendar.MONTH, months);
			calendar.add(Calendar.DAY_OF_YEAR, days);
			calendar.add(Calendar.HOUR, hours);
			calendar.add(Calendar.MINUTE, minutes);
			calendar.add(Calendar.SECOND, seconds);

			// The "yyy" pattern prints a four-digit year in full, so the output keeps the input's
			// shape for such years.
			SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault());
			return df.format(calendar.getTime());

		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads a full date-time and returns only its time, as "HH:mm" or "hh:mm a" depending on the
	 * context's setting. Upper-casing turns a lowercase am/pm marker into AM/PM. A null context, a
	 * null time or a date-only value all give "-".
	 */
	public static String formatTimeForLocale(String time, Context context) {
		DateFormat formatter;

		if (context != null) {
			if (time != null) {

				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Date dateTo = null;

				try {
					dateTo = formatter.parse(time);

					Calendar cal = new GregorianCalendar();
					cal.setTime(dateTo);

					if (android.text.format.DateFormat.is24HourFormat(context))
						formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
					else
						formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());

					return formatter.format(cal.getTime()).toUpperCase();
				}
				catch (ParseException e) {
					e.printStackTrace();
					return "-";
				}
			}
		}

		return "-";
	}

	// Returns day name from iso date
	public static String getDayName(String date, boolean shortForm) {
		// Parses the ISO date with the US locale and then names its weekday in the default locale.
		// For example, "2020-03-02" gives "Mon" or "Monday" in English. An unparseable date gives
		// "".
		DateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		try{
			Date dateTo = formatter.parse(date);

			Calendar cal = new GregorianCalendar();
			cal.setTime(dateTo);

			if (shortForm) {
				formatter = new SimpleDateFormat("EEE", Locale.getDefault());
				return formatter.format(cal.getTime());
			}
			else {
				formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
				return formatter.format(cal.getTime());
			}
		}
		catch (ParseException e){
			e.printStackTrace();
		}

		return "";
	}

	// Formats ISO date ranges into string
	public static String formatDateRange(String from, String to, boolean longForm) {

		// The parse pattern has no explicit locale, so it uses the device's default. parseCalendar
		// decides what a null or malformed value becomes before either builder sees it.
		Calendar startDate;
		Calendar endDate;

		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		startDate = parseCalendar(format, from);
		endDate = parseCalendar(format, to);


		if (!longForm) {
			return buildShortDateRange(startDate, endDate);
		} else {
			return buildLongDateRange(startDate, endDate);
		}

	}

	// Builds long form dates with full month names
	private static String buildLongDateRange(Calendar startDate, Calendar endDate) {

		// Only the month names and day numbers are compared, never the years. For example,
		// 2020-03-05 to 2020-03-09 gives "March 05 - 09", and 2020-03-30 to 2020-04-02 gives
		// "March 30 - April 02".
		String startMonth = new SimpleDateFormat("MMMM", Locale.getDefault()).format(startDate.getTime());
		String endMonth = new SimpleDateFormat("MMMM", Locale.getDefault()).format(endDate.getTime());

		String startDay = new SimpleDateFormat("dd", Locale.getDefault()).format(startDate.getTime());
		String endDay = new SimpleDateFormat("dd", Locale.getDefault()).format(endDate.getTime());


		String returnValue = "";

		if (startMonth.equals(endMonth)) {
			if (startDay.equals(endDay)) {
				returnValue = startMonth + " " + startDay;
			} else {
				returnValue = startMonth + " " + startDay + " - " + endDay;;
			}
		} else {
			returnValue = startMonth + " " + startDay + " - " + endMonth + " " + endDay;
		}

		return returnValue;
	}

	// Builds short form dates
	private static String buildShortDateRange(Calendar startDate, Calendar endDate) {

		// Works like the long form but uses upper-cased abbreviations. For example, the same two
		// ranges give "MAR 05 - 09" and "MAR 30 - APR 02", and equal start and end dates give just
		// "MAR 05".
		String startMonth = new SimpleDateFormat("MMM", Locale.getDefault()).format(startDate.getTime()).toUpperCase();
		String endMonth = new SimpleDateFormat("MMM", Locale.getDefault()).format(endDate.getTime()).toUpperCase();

		String returnValue;

		if (startMonth.equals(endMonth)) {
			String startDay = new SimpleDateFormat("dd", Locale.getDefault()).format(startDate.getTime()).toUpperCase();
			String endDay = new SimpleDateFormat("dd", Locale.getDefault()).format(endDate.getTime()).toUpperCase();

			if (startDay.equals(endDay)) {
				returnValue = new SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate.getTime()).toUpperCase();
			} else {
				returnValue = new SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate.getTime()).toUpperCase() + " - " + new SimpleDateFormat("dd", Locale.getDefault()).format(endDate.getTime()).toUpperCase();
			}
		} else {
			returnValue = new SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate.getTime()).toUpperCase() + " - " + new SimpleDateFormat("MMM dd", Locale.getDefault()).format(endDate.getTime()).toUpperCase();
		}

		return returnValue;
	}

	// Parses ISO dates into Calendar objects
	private static Calendar parseCalendar(DateFormat format, String dateString) {

		// A null string yields null. A string that fails to parse yields Calendar.getInstance(),
		// which is the current moment, so a bad date shows as today.
		Calendar date = null;

		if (dateString != null) {
			try {

				Date tDate = format.parse(dateString);
				date = new GregorianCalendar();
				date.setTime(tDate);

			} catch (ParseException e) {
				date = Calendar.getInstance();
			}
		}

		return date;
	}

	public static String getTodayDate() {
		java.util.Date date = new java.util.Date();
		// Using the US locale keeps the digits ASCII, in the same "yyyy-MM-dd" shape that the
		// parsers in this class read back.
		SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return df.format(date);
	}

	/**
	 * Converts epoch seconds into a day and a full month name in the default locale, for example
	 * "05 March".
	 */
	public static String formatDayMonth(long timeInSeconds) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(timeInSeconds * 1000);
		SimpleDateFormat df = new SimpleDateFormat("dd MMMM", Locale.getDefault());
		return df.format(c.getTime());
	}

	public static String formatDuration(String millis) {
		if (millis != null) {
			// The string is read as seconds and scaled to millis. Each later field subtracts the
			// larger units already shown. For example, "3725" gives "01:02:05", and hours do not
			// wrap at 24, so "90000" gives "25:00:00". A non-numeric string makes Long.valueOf
			// throw NumberFormatException.
			long mili = Long.valueOf(millis) * 1000;
			String hms = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(mili),
					TimeUnit.MILLISECONDS.toMinutes(mili) -
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mili)),
					TimeUnit.MILLISECONDS.toSeconds(mili) -
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mili))
			);

			return hms;
		}
		else {
			return " - ";
		}

	}

	/**
	 * Builds an "N days" or "N months" string from toDate minus fromDate. fromDate must be a full
	 * date-time, while a bare toDate is padded to midnight. A parse failure gives "".
	 */
	public static String getTimeAgoText(String fromDate, String toDate) {
		long fromTime;
		long toTime;
		SimpleDateFormat simpleDateFormat;
		Date dateFrom = null;
		Date dateTo = null;

		try {
			if (toDate.length() < 12)
				toDate += " 00:00:00";

			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			dateFrom = simpleDateFormat.parse(fromDate);
			dateTo = simpleDateFormat.parse(toDate);

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(dateFrom);

			Calendar cal = new GregorianCalendar();
			cal.setTime(dateTo);

			toTime = cal.getTimeInMillis();
			fromTime = calendar.getTimeInMillis();

			long diff = toTime - fromTime;

			if (diff >= 0L) {

				double days = diff / 1000.0 / 60.0 / 60.0 / 24.0;

				// When it is 10:00 or later now, one extra day is counted in the forward direction
				// only. For example, a 0.5-day gap read at 11:00 becomes 1.5 days, which prints as
				// 1 with the singular day string.
				if (getCurrentHour() >= 10) {
					days += 1.0;
				}

				// A month is a fixed 30 days. Past 30 days, the plural string is used from 2 whole
				// months (60 days) onwards. So 45 days gives "1" with R.string.month, and 70 days
				// gives "2" with R.string.months.
				double months = days / 30.0;
				int wholeMonths = (int)months;

				if (days > 30 && wholeMonths >= 2) {
					return AppUtils.formatNumber(wholeMonths) + " " + App.getAppContext().getResources().getString(R.string.months);
				}
				else if (days > 30) {
					return AppUtils.formatNumber(wholeMonths) + " " + App.getAppContext().getResources().getString(R.string.month);
				}
				else {
					if ((int)days != 1) {
						return AppUtils.formatNumber((int) days) + " " + App.getAppContext().getResources().getString(R.string.days);
					}
					else {
						return AppUtils.formatNumber((int) days) + " " + App.getAppContext().getResources().getString(R.string.day);
					}
				}

			} else {
				// A past gap uses the absolute difference with the same thresholds but without the
				// current-hour extra day. For example, -45 days also gives "1" with the singular
				// month string.
				double diffDays = -diff;

				double days = (diffDays / 1000.0 / 60.0 / 60.0 / 24.0);
				double months = days / 30.0;
				int wholeMonths = (int)months;

				if (days > 30 && wholeMonths >= 2) {
					return AppUtils.formatNumber(wholeMonths) + " " + App.getAppContext().getResources().getString(R.string.months);
				}
				else if (days > 30) {
					return AppUtils.formatNumber(wholeMonths) + " " + App.getAppContext().getResources().getString(R.string.month);
				}
				else {
					if ((int)days != 1) {
						return AppUtils.formatNumber((int) days) + " " + App.getAppContext().getResources().getString(R.string.days);
					}
					else {
						return AppUtils.formatNumber((int) days) + " " + App.getAppContext().getResources().getString(R.string.day);
					}
				}
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Counts whole days from fromDate to toDate, rounding down. For example, "2020-01-01 18:00:00"
	 * to "2020-01-03" (padded to midnight) is 1.25 days, which gives 1. A toDate before fromDate,
	 * or a parse failure, gives -1.
	 */
	public static int getDaysBetween(String fromDate, String toDate) {
		long fromTime;
		long toTime;
		SimpleDateFormat simpleDateFormat;
		Date dateFrom = null;
		Date dateTo = null;

		try {
			if (toDate.length() < 12)
				toDate += " 00:00:00";

			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			dateFrom = simpleDateFormat.parse(fromDate);
			dateTo = simpleDateFormat.parse(toDate);

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(dateFrom);

			Calendar cal = new GregorianCalendar();
			cal.setTime(dateTo);

			toTime = cal.getTimeInMillis();
			fromTime = calendar.getTimeInMillis();

			long diff = toTime - fromTime;

			if (diff >= 0L) {
				double days = diff / 1000.0 / 60.0 / 60.0 / 24.0;
				return (int) days;
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return -1;
	}

	public static String getMidnightTime() {
		Calendar calendar = new GregorianCalendar();
		// Only the hour and minute are reset on today's calendar. The result prints as "00:00" or,
		// in an English 12-hour locale, as "12:00 AM".
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);

		java.text.DateFormat formatter;

		if (android.text.format.DateFormat.is24HourFormat(App.getAppContext()))
			formatter = new SimpleDateFormat("HH:mm", Locale.getDefault() );
		else
			formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault() );

		return formatter.format(calendar.getTime());
	}

	/**
	 * Same output as formatTime(long): epoch seconds shown as a 24-hour "HH:mm".
	 */
	public static String formatHourMinute(long timeInSeconds) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(timeInSeconds * 1000);
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return df.format(c.getTime());
	}

	public static int getHour12(String time) {
		java.util.Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			date = format.parse(time);
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			// Calendar.HOUR is the 12-hour field from 0 to 11. So 15:xx gives 3, while both 00:xx
			// and 12:xx give 0, which is also the value returned on a parse failure.
			return cal.get(Calendar.HOUR);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static long getMillisDifference(String dateTo, String dateFrom) throws ParseException {
		// Both values go through parseToMillis, so bare dates count from noon. The result is
		// positive when dateTo is later; for example, "2020-01-02" minus "2020-01-01" is 86400000
		// when no clock change falls in between.
		return parseToMillis(dateTo) - parseToMillis(dateFrom);
	}

	/**
	 * A short date is padded to noon. The hour is read as 0-23.
	 */
	public static long parseToMillis(String fromDate) throws ParseException {
		SimpleDateFormat simpleDateFormat;

		if (fromDate.length() < 15)
			fromDate += " 12:00:00";

		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		java.util.Date date = simpleDateFormat.parse(fromDate);

		// Epoch millis for the given wall time, read in the device time zone.
		return date.getTime();
	}

	public static String getNowDateTime() {
		// Uses the same US-locale pattern that the parsers in this class read, so the value can be
		// passed straight back to them.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date d = new Date();

		return sdf.format(d);
	}

	/**
	 * Converts epoch seconds into a day and an abbreviated month in the default locale, for
	 * example "05 Mar".
	 */
	public static String formatDayMonthShort(long timeInSeconds) {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(timeInSeconds * 1000);
		SimpleDateFormat df = new SimpleDateFormat("dd MMM", Locale.getDefault());
		return df.format(c.getTime());
	}

	public static int getCurrentHour() {
		// "HH" yields 0-23. getTimeAgoText relies on this value for its 10 o'clock rule.
		SimpleDateFormat df = new SimpleDateFormat("HH");
		java.util.Date dateobj = new java.util.Date();

		return Integer.valueOf(df.format(dateobj));
	}

	public static int getMinuteFromDateTime(String dateTime) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		java.util.Date date = null;

		try {
			date = simpleDateFormat.parse(dateTime);

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);

			// Returns the minute from 0 to 59. A parse failure also returns 0, so the two cases
			// cannot be told apart.
			return calendar.get(Calendar.MINUTE);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static int getMonth(String sDate) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date;

		try {
			date = simpleDateFormat.parse(sDate);

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);

			// Calendar.MONTH is zero-based, so "2020-03-15" gives 2. A failure also gives 0, the
			// same as January.
			return calendar.get(Calendar.MONTH);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static int getDayOfMonth(String sDate) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date;

		try {
			date = simpleDateFormat.parse(sDate);

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);

			// Returns the day from 1 to 31, so a return of 0 can only mean the input failed.
			return calendar.get(Calendar.DAY_OF_MONTH);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static int getYear(String sDate) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		java.util.Date date;

		try {
			date = simpleDateFormat.parse(sDate);

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);

			// Returns the calendar year, for example 2020 for "2020-03-15". A parse failure gives
			// 0.
			return calendar.get(Calendar.YEAR);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static String formatDateIso(String dateString) {
		if (dateString != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			java.util.Date date = null;

			try {
				// The default SimpleDateFormat is lenient, so out-of-range fields roll over:
				// "2020-02-30" comes back as "2020-03-01". The output is formatted with the
				// default locale rather than the US locale.
				date = simpleDateFormat.parse(dateString);

				Calendar cal = new GregorianCalendar();
				cal.setTime(date);

				SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd", Locale.getDefault());
				return df.format(cal.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return "";
		}
		else {
			return "";
		}
	}

	public static String formatShortTime(String time) {
		java.util.Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		try {
			date = format.parse(time);
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			// Parses and re-prints "HH:mm", which normalises the input; for example, "9:5" becomes
			// "09:05". A failure gives "".
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.getTime()).toUpperCase();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public static int getHourOfTime(String time) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		java.util.Date date = simpleDateFormat.parse(time);

		Calendar cal=new GregorianCalendar();
		cal.setTime(date);

		// HOUR_OF_DAY gives 0-23, so "15:20:00" returns 15. A malformed string throws to the
		// caller.
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public static String getYearString(String date) {
		DateFormat formatter;
		if (date != null) {
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

			try {
				Date dateTo = formatter.parse(date);

				Calendar cal = new GregorianCalendar();
				cal.setTime(dateTo);

				// Prints only the year in the default locale. A null or unparseable date gives
				// "-".
				formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
				return formatter.format(cal.getTime());
			}
			catch (ParseException e) {
				e.printStackTrace();
				return "-";
			}
		}

		return "-";
	}

	public static String formatMonthDay(String time) {
		DateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		if (time != null) {
			try {
				Date dateTo = formatter.parse(time);
				Calendar cal = new GregorianCalendar();
				cal.setTime(dateTo);
				// Returns an upper-cased abbreviated month and day, for example "MAR 15" in
				// English. Failures return "-" without logging.
				formatter = new SimpleDateFormat("MMM dd", Locale.getDefault());
				return formatter.format(cal.getTime()).toUpperCase();
			} catch (ParseException e) {
				return "-";
			}
		}

		return "-";
	}

	public static String formatMediumDate (String date) {
		DateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		if (date != null) {
			try {
				// DateFormat.parse reads from the start of the string and ignores trailing text,
				// so a full date-time also works. The output follows the system's medium date
				// style for the app context.
				Date dateTo = formatter.parse(date);
				formatter = android.text.format.DateFormat.getMediumDateFormat(App.getAppContext());
				return formatter.format(dateTo);
			} catch (ParseException e) {
				return "-";
			}
		}

		return "-";
	}

	public static String formatMediumDateFromEpoch (String millis) {
		long timeInMillis = 0;
		if (millis != null) {
			// The string is taken as epoch seconds. A null string gives "-".
			timeInMillis = Long.valueOf(millis) * 1000;
		}

		DateFormat formatter;

		if (millis != null) {
			Date dateTo = new Date(timeInMillis);
			formatter = android.text.format.DateFormat.getMediumDateFormat(App.getAppContext());
			return formatter.format(dateTo);
		}

		return "-";
	}

	public static int getWeekOfYear(String date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date dateD = null;

		try {
			dateD = simpleDateFormat.parse(date);

			Calendar cal=new GregorianCalendar();
			cal.setTime(dateD);
			// The week number depends on the default locale's first day of the week and minimum
			// days in the first week. For example, 2021-01-01 is week 1 under US rules but week 53
			// under ISO rules.
			return cal.get(Calendar.WEEK_OF_YEAR);

		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static String getMonthAbbreviation(String date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date dateD;

		try {
			dateD = simpleDateFormat.parse(date);

			Calendar cal=new GregorianCalendar();
			cal.setTime(dateD);

			// The US locale gives English abbreviations upper-cased, "JAN" to "DEC", whatever the
			// device language. A failure gives "".
			return new SimpleDateFormat("MMM", Locale.US).format(cal.getTime()).toUpperCase();

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}
