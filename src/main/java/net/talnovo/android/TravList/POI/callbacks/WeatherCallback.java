package net.talnovo.android.TravList.POI.callbacks;

/**
 * Callback interface for the weather forecast
 */
public interface WeatherCallback {

    /**
     * Receives the forecast description text.
     */
    public void onWeatherReceived(String description);

    public void applyEnterAnimation();

    public void onError(String message);
}
