/*
 * Shows a row with a service image, a left label and a right value. Each constructor inflates the
 * layout, reads colours, text size, left text and an image resource id from XML attributes, binds
 * the child views and applies them through refresh. setValues sets both texts and shows the row
 * only when the right value is present. setColors and setImageView apply their changes
 * immediately.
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

public class TripDetailsServiceLineWithImageView extends RelativeLayout
{
    float leftTextSize;
    float rightTextSize;
    int leftColor;
    int rightColor;
    TextView leftText;
    TextView rightText;
    /**
     * leftValue may come from the leftText attribute, but rightValue is set only through setValues
     * and is null until then.
     */
    String leftValue;
    String rightValue;
    int imageResId;
    private ImageView serviceImage;

    public TripDetailsServiceLineWithImageView(Context context)
    {
        super(context);
        View mView=LayoutInflater.from(context).inflate(R.layout.trip_details_service_line_with_image, this);
        readAttributes(null,0);
        bindViews(mView);
        refresh();
    }

    public TripDetailsServiceLineWithImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View mView=LayoutInflater.from(context).inflate(R.layout.trip_details_service_line_with_image, this);
        readAttributes(attrs,0);
        bindViews(mView);
        refresh();
    }

    public TripDetailsServiceLineWithImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        View mView=LayoutInflater.from(context).inflate(R.layout.trip_details_service_line_with_image, this);
        readAttributes(attrs,defStyle);
        bindViews(mView);
        refresh();
    }

    private void refresh()
    {
        // Leaves the right text and the row's visibility untouched, because no right value exists
        // at construction.
        leftText.setText(leftValue);
        applyColors();
        applyImage();
        // Both texts take leftTextSize in dp. Without the attribute that is 20 px divided by
        // density, for example 10dp at density 2.
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, leftTextSize);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, leftTextSize);
    }

    private void readAttributes(AttributeSet attrs, int defStyle)
    {
        TypedArray typedArray =getContext().obtainStyledAttributes(attrs,R.styleable.TripDetailsServiceLineWithImageView, defStyle,0);

        // The default left colour is the grey_upcoming colour.
        leftColor = typedArray.getColor(R.styleable.TripDetailsServiceLineWithImageView_leftColor,
                getResources().getColor(R.color.grey_upcoming));

        rightColor = typedArray.getColor(R.styleable.TripDetailsServiceLineWithImageView_rightColor,
                Color.BLACK);

        // The pixel dimension is divided by density to convert it to dp for setTextSize.
        leftTextSize = typedArray.getDimension(R.styleable.TripDetailsServiceLineWithImageView_leftTextSize, 20)
                / AppUtils.getDensity(App.getAppContext());

        rightTextSize = typedArray.getDimension(R.styleable.TripDetailsServiceLineWithImageView_rightTextSize, 16)
                / AppUtils.getDensity(App.getAppContext());

        leftValue =  typedArray.getString(R.styleable.TripDetailsServiceLineWithImageView_leftText);

        // 0 means no image attribute; applyImage then shows no image.
        imageResId = typedArray.getResourceId(R.styleable.TripDetailsServiceLineWithImageView_image,0);

        typedArray.recycle();
    }

    private void bindViews(View view)
    {
        leftText = view.findViewById(R.id.txt_left);
        rightText = view.findViewById(R.id.txt_right);
        serviceImage = view.findViewById(R.id.img_service);
    }

    private void updateText()
    {
        // The label is written even when the row ends up hidden.
        leftText.setText(leftValue);
        // The literal text "null" hides the row just as a real null does, while an empty string
        // still shows it. For example, setValues("Seat", "") leaves the row visible with a blank
        // value.
        if(rightValue != null && !rightValue.equals("null")) {
            rightText.setText(rightValue);
            setVisibility(VISIBLE);
        } else
            setVisibility(GONE);
    }

    private void applyColors()
    {
        leftText.setTextColor(leftColor);
        rightText.setTextColor(rightColor);
    }

    private void applyImage()
    {
        serviceImage.setImageResource(imageResId);
    }

    /**
     * Applied at once, overriding the attribute colours for this row.
     */
    public void setColors(int left, int right)
    {
        leftColor = left;
        rightColor =  right;
        applyColors();
    }

    public void setValues(String left, String right)
    {
        leftValue = left;
        rightValue = right;
        updateText();
    }

    /**
     * Takes a drawable resource id; 0 clears the image, as in the attribute default.
     */
    public void setImageView(int image)
    {
        imageResId = image;
        applyImage();
    }
}
