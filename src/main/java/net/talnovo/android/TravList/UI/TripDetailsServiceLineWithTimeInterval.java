/*
 * Shows a row with a start hour, an end hour and a duration text between them, plus a divider
 * stretched to the row's height. Each constructor inflates the layout, reads colours and sizes
 * from the TripDetailsServiceLineDataView attribute set, binds the child views and then sets the
 * texts and hour colour through refresh. setTimes (or its alias setValues) replaces both hours.
 * setAproximateDuration fills the interval text and hides it when empty.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class TripDetailsServiceLineWithTimeInterval extends RelativeLayout
{
    float leftTextSize;
    float rightTextSize;
    int textColor;
    int intervalColor;
    TextView leftHourText;
    TextView rightHourText;
    TextView intervalText;
    String leftValue;
    String rightValue;
    private ImageView divider;

    public TripDetailsServiceLineWithTimeInterval(Context context)
    {
        super(context);
        View mView=LayoutInflater.from(context).inflate(R.layout.trip_details_service_line_with_time_interval, this);
        readAttributes(null,0);
        bindViews(mView);
        refresh();
    }

    public TripDetailsServiceLineWithTimeInterval(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View mView=LayoutInflater.from(context).inflate(R.layout.trip_details_service_line_with_time_interval, this);
        readAttributes(attrs,0);
        bindViews(mView);
        refresh();
    }

    public TripDetailsServiceLineWithTimeInterval(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        View mView=LayoutInflater.from(context).inflate(R.layout.trip_details_service_line_with_time_interval, this);
        readAttributes(attrs,defStyle);
        bindViews(mView);
        // bindViews must precede refresh, which writes to the hour text views.
        refresh();
    }

    private void refresh()
    {
        // At construction both values are null, and TextView shows null text as empty.
        updateText();
        // The leftColor attribute colours both hour texts alike.
        leftHourText.setTextColor(textColor);
        rightHourText.setTextColor(textColor);
        invalidate();
    }

    private void readAttributes(AttributeSet attrs, int defStyle)
    {
        // Reads the TripDetailsServiceLineDataView styleable.
        TypedArray typedArray =getContext().obtainStyledAttributes(attrs,R.styleable.TripDetailsServiceLineDataView, defStyle,0);

        textColor =  typedArray.getColor(R.styleable.TripDetailsServiceLineDataView_leftColor, Color.BLACK);

        // The rightColor attribute falls back to the grey_upcoming colour rather than black.
        intervalColor =  typedArray.getColor(R.styleable.TripDetailsServiceLineDataView_rightColor,
                AppUtils.getColor(getContext(),R.color.grey_upcoming) );



        // Both sizes read leftTextSize, so left and right always share one size; neither is applied
        // to the texts here.
        leftTextSize = typedArray.getDimension(R.styleable.TripDetailsServiceLineDataView_leftTextSize, 18)
                / AppUtils.getDensity(App.getAppContext());
        rightTextSize = typedArray.getDimension(R.styleable.TripDetailsServiceLineDataView_leftTextSize, 18)
                / AppUtils.getDensity(App.getAppContext());

        typedArray.recycle();
    }

    private void bindViews(View view)
    {
        intervalText = view.findViewById(R.id.txt_time_interval);
        leftHourText = view.findViewById(R.id.txt_hour_left);
        rightHourText = view.findViewById(R.id.txt_hour_right);
        divider = view.findViewById(R.id.devider);
    }

    private void updateText()
    {
        leftHourText.setText(leftValue);
        rightHourText.setText(rightValue);
    }

    private void matchDividerHeight()
    {
        // The cast requires the divider's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        params.height = getMeasuredHeight();
        divider.setLayoutParams(params);
    }

    public void setTimes(String left, String right)
    {
        leftValue = left;
        rightValue = right;
        updateText();
    }

    public void setValues(String left, String right)
    {
        // Delegates to setTimes: the left argument is the start hour and the right is the end
        // hour.
        setTimes(left, right);
    }

    /**
     * Exposes the interval TextView so callers can change it directly.
     */
    public TextView getInterval() {
        return intervalText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after super.onMeasure so the divider takes this pass's measured height.
        matchDividerHeight();
    }

    public void setAproximateDuration(String duration)
    {
        // The text is set first, so an empty duration still clears the old text before the view is
        // hidden.
        intervalText.setText(duration);

        if(duration == null || duration.equals(""))
        {
            // INVISIBLE keeps the interval's space in the layout, so the two hour texts do not
            // shift.
            intervalText.setVisibility(INVISIBLE);
        }
    }

}
