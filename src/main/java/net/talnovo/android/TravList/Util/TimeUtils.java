package net.talnovo.android.TravList.Util;

/**
 * Clock times ("HH:mm", or "hh:mm a" when the device uses 12-hour time) for the hour intervals of
 * the time pickers.
 */
public class TimeUtils {

    /**
     * Midnight, where the day's intervals start.
     */
    public static String getStartTime() {
        // Both methods only delegate to DateUtils, so the time format and any wrap past midnight
        // are decided there.
        return DateUtils.getMidnightTime();
    }

    /**
     * The time the given number of hours later, e.g. "06:00" plus 6 gives "12:00".
     */
    public static String addHours(String time, int hours) {
        return DateUtils.addHoursToTime(time, hours);
    }
}
