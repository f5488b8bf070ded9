/*
 * Hosts the trip countdown layout inflated from trip_counter_layout and holds a service icon, a
 * countdown timer and a trip service, all supplied or read from outside. The two params builders
 * make wrap-content layout params with density-scaled margins for a RelativeLayout or LinearLayout
 * parent. The icon helpers overwrite the margins of params they are given and apply them to
 * serviceIcon.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Models.TripService;
import net.talnovo.android.TravList.Util.AppUtils;

public class TripCounter extends RelativeLayout
{
    ImageView serviceIcon;
    /**
     * Only stored and returned here; this view neither creates nor runs the timer.
     */
    CountDownTimer countDownTimer;
    TripService tripService;
    /**
     * Density factor for the icon margin helpers; the params builders use their own local density
     * instead.
     */
    float scale;

    public TripCounter(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.trip_counter_layout, this);
    }

    public TripCounter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.trip_counter_layout, this);
    }

    public TripCounter(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.trip_counter_layout, this);
    }

    /**
     * Places the params below tv_your_next_service with margins of 5dp left and right, -2dp top
     * and 2dp bottom, converted to pixels by multiplying by density and truncating. At density 1.5
     * this gives 7, -3, 7 and 3 px.
     */
    private RelativeLayout.LayoutParams getArabicLayoutParams()
    {
        float scale = AppUtils.getDensity(getContext());

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins((int) (5 * scale), (int) (-2 * scale), (int) (5 * scale), (int) (2 * scale));
        param.addRule(RelativeLayout.BELOW, R.id.tv_your_next_service);

        return param;
    }

    /**
     * Uses the same margins as getArabicLayoutParams but for a LinearLayout parent, so it carries
     * no positional rule.
     */
    private LinearLayout.LayoutParams getLinearLayoutParams()
    {
        float scale = AppUtils.getDensity(getContext());

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins((int) (5 * scale), (int) (-2 * scale), (int) (5 * scale), (int) (2 * scale));

        return param;
    }

    /**
     * Mutates the passed params, replacing any earlier margins with 7 left and 3 top scaled by the
     * scale field, and zero right and bottom.
     */
    private void setmServiceIconLinear(LinearLayout.LayoutParams param)
    {
        param.setMargins((int)(7 * scale),(int)(3*scale),0,0);
        serviceIcon.setLayoutParams(param);
    }

    private void setmServiceIconRelative(RelativeLayout.LayoutParams param)
    {
        param.setMargins((int)(7 * scale),(int)(3*scale),0,0);
        serviceIcon.setLayoutParams(param);
    }

    public CountDownTimer getmCountDownTimer() {
        return countDownTimer;
    }

    public void setmCountDownTimer(CountDownTimer mCountDownTimer) {
        this.countDownTimer = mCountDownTimer;
    }

    /**
     * Only stores the reference; nothing on screen is refreshed.
     */
    public void setmTripService(TripService mTripService)
    {
        this.tripService = null;
        this.tripService = mTripService;

    }
}
