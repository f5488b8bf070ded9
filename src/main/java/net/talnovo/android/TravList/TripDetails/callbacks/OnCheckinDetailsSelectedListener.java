package net.talnovo.android.TravList.TripDetails.callbacks;

/**
 * The arguments come in the order CheckinCopyOptionFragment.newInstance takes them.
 */
public interface OnCheckinDetailsSelectedListener {
    public void onCheckinDetailsSelected(String flightNumber, String bookingRef, String ticketNumber, String checkinUrl);
}
