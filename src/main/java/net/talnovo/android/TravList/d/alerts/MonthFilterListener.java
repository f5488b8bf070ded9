package net.talnovo.android.TravList.d.alerts;

public interface MonthFilterListener {
    public void onMonthFilterChanged(int index, int positionToScrollTo);
}
