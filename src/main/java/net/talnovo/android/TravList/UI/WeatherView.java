/*
 * A weather widget that picks its layout by text direction: wether_layout for left-to-right and
 * weather_layout_ar for right-to-left. It inflates that layout into itself and binds the icon,
 * temperature, holder and loader views. All three constructors run the same inflate-then-bind
 * sequence, so any change to the layout choice must be made in each. setWeather then hides the
 * loader and shows either the holder, when there is no weather, or the temperature and icon.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.Weather;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 * a simple holder view for the weather.
 */
public class WeatherView extends RelativeLayout {


    ImageView iconView;
    TextView  temperatureView;
    RelativeLayout  holderLayout;
    private CircularProgressView loaderView;

    public WeatherView(Context context) {
        super(context);
        // check if the system is running on rtl language or not.
        if (!AppUtils.isRtl(getContext())) {
            LayoutInflater.from(context).inflate(R.layout.wether_layout, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.weather_layout_ar, this);
        }
        // bindViews must follow the inflate, since the ids exist only in the inflated layout.
        bindViews();
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // check if the system is running on rtl language or not.
        if (!AppUtils.isRtl(getContext())) {
            LayoutInflater.from(context).inflate(R.layout.wether_layout, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.weather_layout_ar, this);
        }
        bindViews();
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // check if the system is running on rtl language or not.
        if (!AppUtils.isRtl(getContext())) {
            LayoutInflater.from(context).inflate(R.layout.wether_layout, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.weather_layout_ar, this);
        }
        bindViews();
    }

    private Drawable getWeatherIcon(String iconIdentifier) {
        // set weather icon logic
        Resources res = getResources();

        // The drawable is looked up by name at runtime: an icon value v resolves to a drawable
        // named ic_v in this app's package.
        int weatherIcon = res.getIdentifier("ic_"+iconIdentifier, "drawable", getContext().getPackageName());

        return res.getDrawable(weatherIcon);

    }

    private void bindViews() {
        iconView = findViewById(R.id.img_weather_icon);
        temperatureView = findViewById(R.id.txt_temperature);
        holderLayout = findViewById(R.id.rl_holder);
        loaderView = findViewById(R.id.cpv_loader);
    }

    public void setWeather(Weather weather) {
        // Null weather hides the loader, temperature and icon and shows only the holder layout.
        if (weather == null) {
            loaderView.setVisibility(GONE);
            holderLayout.setVisibility(VISIBLE);
            temperatureView.setVisibility(GONE);
            iconView.setVisibility(GONE);
        } else {
            loaderView.setVisibility(GONE);
            holderLayout.setVisibility(GONE);
            temperatureView.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
            // The temperature is treated as Kelvin: 273.15 is subtracted and the result rounded to
            // the nearest whole degree, so 300.4 becomes 27.25 and then 27. That number goes
            // through formatNumber and gets °C appended.
            temperatureView.setText(AppUtils.formatNumber((int) Math.round(weather.getTemperature() - 273.15)) + "°C");
            iconView.setImageDrawable(getWeatherIcon(weather.getIcon()));
        }
    }
}
