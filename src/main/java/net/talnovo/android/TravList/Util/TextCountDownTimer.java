/*
 * Countdown that writes the remaining time as hh:mm:ss into a TextView on each tick. It starts
 * itself in the constructor, and release detaches the view and stops it.
 */
package net.talnovo.android.TravList.Util;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TextCountDownTimer extends CountDownTimer {


    private TextView textView;

    public TextCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        // Starting here means the countdown runs as soon as the object exists; callers must not
        // call start again.
        start();
    }

    /**
     * The view is cleared first so a tick that is still delivered finds null and writes nothing.
     */
    public void release() {

        textView = null;
        cancel();


    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Minutes and seconds are the remainders after whole hours and minutes: 3,725,000 ms gives
        // 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, shown as 01:02:05. Hours do not wrap, so 100
        // hours or more show three digits.
        if (textView != null)
            textView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
    }

    @Override
    public void onFinish() {

    }
}
