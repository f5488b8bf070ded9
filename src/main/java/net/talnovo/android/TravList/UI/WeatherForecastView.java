/*
 * Compound view showing one day of a weather forecast: an icon, a date and the day's high and low
 * temperatures. The constructor inflates the layout into this RelativeLayout and caches the four
 * child views, and setForecast fills them through AppUtils helpers.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.AppUtils;

public class WeatherForecastView extends RelativeLayout {

    TextView dateView;
    TextView maxTempView;
    TextView minTempView;
    ImageView icon;
    public WeatherForecastView(Context context) {
        super(context, null);

        // Inflating with this as root adds the layout's views as children of this view, so the
        // lookups in findViews search them.
        LayoutInflater.from(context).inflate(R.layout.weather_forecast_view, this);

        findViews();
    }


    private void findViews() {
        icon = findViewById(R.id.img_weather_icon);
        dateView = findViewById(R.id.txt_date);
        maxTempView = findViewById(R.id.txt_max_temp);
        minTempView = findViewById(R.id.txt_min_temp);

    }

    /**
     * Temperatures are cast to int, which drops the fraction toward zero: 23.7 shows as up-arrow
     * 23° and -2.5 as down-arrow -2°.
     */
    public void setForecast(String imagePath, long date, double maxTemp, double minTemp) {

        AppUtils.loadIconByName(imagePath, getContext(), icon);
        dateView.setText(AppUtils.formatLongDate(date));
        maxTempView.setText("\u2191" + AppUtils.formatNumber((int) maxTemp) + "\u00B0");
        minTempView.setText("\u2193" + AppUtils.formatNumber((int) minTemp) + "\u00B0");


    }


}
