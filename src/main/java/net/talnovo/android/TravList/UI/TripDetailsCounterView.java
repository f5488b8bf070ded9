/*
 * Shows, in one text view, how far away a trip's start is. Two or more whole days away shows
 * relative text. Under two days runs a TextCountDownTimer that writes into the text at one-second
 * intervals. After the start, it shows "ongoing" until the end time passes and then hides the
 * text.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.DateUtils;
import net.talnovo.android.TravList.Util.TextCountDownTimer;

public class TripDetailsCounterView extends RelativeLayout
{
    TextView countingText;
    /**
     * Holds the countdown created by the most recent showCountdown call that fell in the
     * under-two-days range.
     */
    TextCountDownTimer timer;

    public TripDetailsCounterView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.trip_detail_counter_view,this);
        findViews();
    }

    public TripDetailsCounterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.trip_detail_counter_view, this);
        findViews();
    }

    public TripDetailsCounterView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.trip_detail_counter_view, this);
        findViews();
    }

    private void findViews()
    {
        countingText = findViewById(R.id.txt_counting);
    }

    public void showCountdown(String startDateTime, String endDateTime)
    {
        // Made visible first because an earlier call may have hidden it.
        countingText.setVisibility(VISIBLE);
        // Milliseconds from now until the start; negative once the start has passed.
        long difference = DateUtils.getMillisBetween(DateUtils.getNowDateTime(), startDateTime);

        // Integer division by 86,400,000 truncates to whole days: 47 hours gives 1 and runs the
        // countdown, while 48 hours gives 2 and shows relative text. A start one hour past gives 0
        // days, which fails the difference >= 0 test below.
        if(difference/ (1000*60*60*24) >= 2)
        {
            countingText.setText(DateUtils.getTimeAgoText(DateUtils.getNowDateTime(), startDateTime));
        }
        else if(difference/ (1000*60*60*24) < 2 && difference >= 0 )
        {
            timer = new TextCountDownTimer(difference,1000,countingText);
        }
        else
        {
            // Re-measured against the end time to tell an ongoing trip from a finished one.
            difference = DateUtils.getMillisBetween(DateUtils.getNowDateTime(), endDateTime);
            if(difference > 0)
                countingText.setText(getContext().getString(R.string.ongoing));
            else
                countingText.setVisibility(GONE);
        }
    }
}
