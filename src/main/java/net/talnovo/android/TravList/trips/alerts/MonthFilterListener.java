/*
 * Callback for a chosen month index and a list position to scroll to.
 */
package net.talnovo.android.TravList.trips.alerts;

public interface MonthFilterListener {
    public void onMonthFilterChanged(int index, int positionToScrollTo);
}
