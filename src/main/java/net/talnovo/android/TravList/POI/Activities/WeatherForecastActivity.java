/*
 * Shows a weather forecast passed in the launching intent. loadData reads the "iso", "forecast"
 * and "blurred" extras, loads the blurred background, fills the header views from the first
 * CacheRecord, then appends one WeatherForecastView row for each later record. loadData writes
 * into the view fields that initViews looks up, so initViews must run first.
 */
package net.talnovo.android.TravList.POI.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.destination.CacheRecord;
import net.talnovo.android.TravList.UI.WeatherForecastView;
import net.talnovo.android.TravList.Util.AppUtils;

public class WeatherForecastActivity extends FormActivity {

    TextView temperatureText;
    TextView dateLocationText;
    TextView descriptionText;
    ImageView weatherIcon;

    LinearLayout forecastContainer;
    ImageView weatherBackground;

    ArrayList<CacheRecord> forecasts;
    String isoCode;
    ImageView backgroundImage;
    String blurredUrl;

    @Override
    public String getTitleText() {
        return getString(R.string.weather_forecast);
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_poiweather;
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    private void addForecastRows() {
         // Index 0 is already shown in the header, so rows start at 1; a list with zero or one
         // record adds no rows.
         for (int i = 1; i < forecasts.size(); i++) {
             WeatherForecastView weatherView = new WeatherForecastView(this);
             CacheRecord forecast = forecasts.get(i);
             // Temperatures arrive in Kelvin, so 273.15 is subtracted before rounding, e.g.
             // "300.15" gives 27. A non-numeric maximum or minimum throws NumberFormatException.
             weatherView.setForecast(forecast.getIcon(), forecast.getTimestamp(), Math.round(Double.valueOf(forecast.getMaxTemperature()) - 273.15), Math.round(Double.valueOf(forecast.getMinTemperature()) - 273.15));
             // Rows are appended in list order, so the container keeps the order the intent
             // delivered.
             forecastContainer.addView(weatherView);
         }
    }


    private void loadBackground() { ImageLoader.loadImage(this, backgroundImage, blurredUrl, null);}

    // Maps a weather condition code to its background drawable, codes are grouped by hundreds
    private int getBackground(int condition){
        // Several code ranges share the clouds drawable, so its id is held once here.
        int clouds = R.drawable.poi_weather_clouds;

        // Zero yields 0, which is not a drawable id; so does any code outside the ranges below,
        // for example 450 or 950.
        if (condition == 0)
            return 0;
        if (condition >= 200 && condition < 300)
            return R.drawable.poi_weather_thunderstorm;
        if (condition >= 300 && condition < 400) {
            // Inside the 300 range, 321 and 310 to 314 show clouds; every other code there, such
            // as 301, shows rain.
            if (condition == 321 || (condition >= 310 && condition <= 314))
                return clouds;
            return R.drawable.poi_weather_rainy;
        }
        if (condition >= 500 && condition < 600)
            return R.drawable.poi_weather_rainy;
        if (condition >= 600 && condition < 700)
            return R.drawable.poi_weather_snow;
        // Condition codes in the 700 range (mist, haze, fog and the like) show the clouds.
        if (condition >= 700 && condition < 800)
            return clouds;
        // Only 800 itself maps to the sun; 801 to 899, e.g. 802, fall to clouds below.
        if (condition >= 800 && condition < 801)
            return R.drawable.poi_weather_sun;
        if (condition >= 801 && condition < 900)
            return clouds;
        if (condition >= 900 && condition < 907)
            return R.drawable.poi_weather_thunderstorm;
        return 0;
    }


    private void readIntentExtras() {
        if (getIntent() != null){
            // Without an intent these fields stay null and loadData shows no header.
            this.isoCode = getIntent().getStringExtra("iso");
            // Unchecked cast: the "forecast" extra is expected to be an ArrayList of CacheRecord.
            this.forecasts = (ArrayList<CacheRecord>)getIntent().getSerializableExtra("forecast");
            this.blurredUrl =getIntent().getStringExtra("blurred");
        }
    }

    @Override
    public void loadData() {

        readIntentExtras();
        loadBackground();

        // Header views keep their layout visibility when there is no forecast; they are made
        // visible only here.
        if (forecasts!=null && forecasts.size() != 0){

            // The temperature is in Kelvin, e.g. "293.4" rounds to 20 and shows
            // as "20°".
            temperatureText.setText( AppUtils.formatNumber((int) Math.round(Double.valueOf(forecasts.get(0).getTemperature()) - 273.15))+"°");
            temperatureText.setVisibility(View.VISIBLE);
            // The id passed may be 0 when getBackground finds no matching range.
            ImageLoader.loadDrawable(this,weatherBackground, getBackground(forecasts.get(0).getConditionCode()));
            AppUtils.loadIconByName(forecasts.get(0).getIcon(), this, weatherIcon);
            // Shows the ISO code, " | " and the long formatted date of the first record.
            dateLocationText.setText(this.isoCode + " | " + AppUtils.formatLongDate(forecasts.get(0).getTimestamp()));
            dateLocationText.setVisibility(View.VISIBLE);
            // Upper-cases only the first character, so "light rain" shows as "Light rain".
            descriptionText.setText(forecasts.get(0).getDescription().substring(0,1).toUpperCase() + forecasts.get(0).getDescription().substring(1));
            descriptionText.setVisibility(View.VISIBLE);
        }
        addForecastRows();
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void initViews() {
        // Finds every view that loadData and addForecastRows write to.
        temperatureText = findViewById(R.id.txt_temperature);
        weatherIcon = findViewById(R.id.img_weather_icon);
        dateLocationText = findViewById(R.id.txt_date_and_location);
        descriptionText = findViewById(R.id.txt_description);
        forecastContainer = findViewById(R.id.ll_container);
        weatherBackground = findViewById(R.id.weather_background);
        backgroundImage = findViewById(R.id.img_background);

    }
}
