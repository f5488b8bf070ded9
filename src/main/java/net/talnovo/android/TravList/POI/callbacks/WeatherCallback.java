package net.talnovo.android.TravList.POI.callbacks;

/**
 * Callback interface for the rows of the point of interest details
 */
public interface WeatherCallback {

    /**
     * Receives the phone number of a tapped "phone" row.
     */
    public void onPhoneSelected(String phone);

    public void onDescriptionToggled();

    public void onWebsiteSelected(String url);
}
