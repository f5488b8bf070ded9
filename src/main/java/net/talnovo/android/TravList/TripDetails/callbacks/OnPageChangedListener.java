/*
 * Callback interface that passes an int page position to its implementer.
 */
package net.talnovo.android.TravList.TripDetails.callbacks;

public interface OnPageChangedListener {
    public void onPageChanged(int position);
}
