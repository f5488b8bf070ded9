package net.talnovo.android.TravList.TripDetails.callbacks;

/**
 * Argument order differs from CheckinCopyOptionFragment.newInstance, which takes booking ref
 * before ticket number.
 */
public interface OnCheckinDetailsSelectedListener {
    public void onCheckinDetailsSelected(String flightNumber, String ticketNumber, String bookingRef, String checkinUrl);
}
