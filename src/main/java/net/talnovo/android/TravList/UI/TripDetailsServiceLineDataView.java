/*
 * Shows one label/value row with a divider whose height tracks the row. Each constructor inflates
 * the layout, reads colours, sizes, texts and the hidden/forceVisible flags from XML attributes,
 * binds the child views and then applies everything through refresh. setValues later replaces only
 * the texts and re-runs the visibility rules in updateText. onMeasure stretches the divider to the
 * row's measured height.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class TripDetailsServiceLineDataView extends RelativeLayout
{
    private float leftTextSize;
    private float rightTextSize;
    private int leftColor;
    private int rightColor;
    private String leftLabel;
    private String rightValue;
    private TextView leftText;
    private TextView rightText;
    private ImageView divider;
    /**
     * Hides a row that has a value; forceVisible overrides both this flag and an empty value.
     */
    private boolean hidden;
    private boolean forceVisible;


    public TripDetailsServiceLineDataView(Context context)
    {
        super(context);
        View mView=LayoutInflater.from(context).inflate(R.layout.trip_details_service_line_data, this);
        readAttributes(null,0);
        // Must run before refresh, which writes to the text views it binds.
        bindViews(mView);
        refresh();
    }

    public TripDetailsServiceLineDataView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View mView=LayoutInflater.from(context).inflate(R.layout.trip_details_service_line_data, this);
        readAttributes(attrs,0);
        bindViews(mView);
        refresh();
    }

    public TripDetailsServiceLineDataView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        View mView=LayoutInflater.from(context).inflate(R.layout.trip_details_service_line_data, this);
        readAttributes(attrs,defStyle);
        bindViews(mView);
        refresh();
    }

    private void refresh()
    {
        updateText();
         applySizes();
        applyColors();
        invalidate();
    }

    private void readAttributes(AttributeSet attrs, int defStyle)
    {
        // With attrs null, as from the one-argument constructor, every value falls back to its
        // default below.
        TypedArray typedArray =getContext().obtainStyledAttributes(attrs,R.styleable.TripDetailsServiceLineDataView, defStyle,0);

        leftColor = typedArray.getColor(R.styleable.TripDetailsServiceLineDataView_leftColor, Color.BLACK);
        rightColor = typedArray.getColor(R.styleable.TripDetailsServiceLineDataView_rightColor, Color.BLACK);

        // getDimension yields pixels, and dividing by density gives dp to match the
        // COMPLEX_UNIT_DIP used in applySizes. The default 15 is treated as pixels, so at density
        // 2 it becomes 7.5dp.
        leftTextSize = typedArray.getDimension(R.styleable.TripDetailsServiceLineDataView_leftTextSize, 15) / AppUtils.getDensity(App.getAppContext());
        rightTextSize = typedArray.getDimension(R.styleable.TripDetailsServiceLineDataView_rightTextSize, 15) / AppUtils.getDensity(App.getAppContext());

        rightValue = typedArray.getString(R.styleable.TripDetailsServiceLineDataView_rightText);
        leftLabel = typedArray.getString(R.styleable.TripDetailsServiceLineDataView_leftText);

        hidden = typedArray.getBoolean(R.styleable.TripDetailsServiceLineDataView_hidden, false);
        forceVisible = typedArray.getBoolean(R.styleable.TripDetailsServiceLineDataView_forceVisible, false);

        // The TypedArray must not be read after recycle, so every attribute is copied into fields
        // first.
        typedArray.recycle();
    }

    private void bindViews(View view)
    {
        leftText = view.findViewById(R.id.txt_left);
        rightText = view.findViewById(R.id.txt_right);
        divider = view.findViewById(R.id.devider);
    }

    /**
     * True only when Integer.valueOf parses the whole string. "42" and "-7" pass, while "4.5" or
     * "3000000000" (beyond int range) return false.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            int d = Integer.valueOf(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }

        return true;
    }

    private void updateText()
    {
        // An empty or missing value hides the whole row, unless forceVisible, and leaves the texts
        // unchanged.
        if(rightValue == null || rightValue.equals(""))
        {
            setVisibility(forceVisible ? VISIBLE : GONE);
            return;
        }

        // The raw value is shown first and replaced below by the formatted number when it parses
        // as an int.
        rightText.setText(rightValue);

        if(isNumeric(rightValue))
        {
            int val = Integer.valueOf(rightValue);
            rightText.setText("" + AppUtils.formatNumber(val));
        }

        setVisibility(VISIBLE);

        if(leftLabel != null && !leftLabel.equals(""))
        {
            leftText.setText(leftLabel);
        }
        else
        {
            // A missing or empty label shows " - " instead of leaving the left side blank.
            leftText.setText(" - ");
        }

        // The order sets precedence: VISIBLE, then hidden, then forceVisible. With both flags true
        // the row ends up visible.
        if(hidden)
            setVisibility(GONE);

        if(forceVisible)
            setVisibility(VISIBLE);


    }

    private void applySizes()
    {
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, leftTextSize);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rightTextSize);
    }

    private void applyColors()
    {
        leftText.setTextColor(leftColor);
        rightText.setTextColor(rightColor);
    }

    private void matchDividerHeight()
    {
        // The cast requires the divider's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        params.height = getMeasuredHeight();
        divider.setLayoutParams(params);
    }

    /**
     * Only the texts and visibility change; sizes and colours from the attributes stay as they
     * were.
     */
    public void setValues(String left, String right)
    {
        leftLabel = left;
        rightValue = right;
        updateText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Remember that measuring MUST be done, if not an exception will be thrown.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after super.onMeasure so getMeasuredHeight returns this pass's height.
        matchDividerHeight();
    }
}
