/*
 * Draws a half-disc badge with an icon over whatever this image view already renders. The
 * constructors load the plane drawable and compute two rectangles once from dimension resources.
 * onDraw fills the upper half of the outer rectangle in translucent white, then the upper half of
 * the smaller inner rectangle in white, leaving a translucent band around it. It then tints the
 * current icon orange, draws it and clears the tint. setIcon swaps the icon used on later draws.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.AppUtils;

public class TripDetailsServiceButtons extends AppCompatImageView
{
    /**
     * Outer bounds in pixels, anchored at the view's top-left, sized by the image width and height
     * dimensions.
     */
    RectF outerRect;
    /**
     * Inset from the outer rectangle by the difference dimension on every side. With w=100, h=80
     * and d=10, outer is (0,0,100,80) and inner is (10,10,90,70).
     */
    RectF innerRect;
    Drawable planeIcon;

    public TripDetailsServiceButtons(Context context)
    {
        super(context);
        planeIcon = getResources().getDrawable(R.drawable.ic_plane);
        initRects(context);
    }

    public TripDetailsServiceButtons(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        planeIcon = getResources().getDrawable(R.drawable.ic_plane);
        initRects(context);
    }

    public TripDetailsServiceButtons(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        planeIcon = getResources().getDrawable(R.drawable.ic_plane);
        initRects(context);
    }

    /**
     * Builds a fresh anti-aliased solid-fill paint on each call, so each draw pass allocates two
     * paints.
     */
    private Paint createPaint(int color)
    {
        Paint backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(color);
        backPaint.setStyle(Paint.Style.FILL);

        return backPaint;
    }

    private void initRects(Context context)
    {
        // Right edge of the inner rectangle (width minus difference), truncated to whole pixels;
        // height below gives its bottom edge.
        int width = (int)(context.getResources()
                .getDimension(R.dimen.trip_details_service_type_image_w) - context.getResources()
                .getDimension(R.dimen.trip_details_service_type_image_internal_external_difference));

        int height = (int)(context.getResources()
                .getDimension(R.dimen.trip_details_service_type_image_h) - context.getResources()
                .getDimension(R.dimen.trip_details_service_type_image_internal_external_difference));

        outerRect = new RectF(0.0f , 0.0f, context.getResources()
                .getDimension(R.dimen.trip_details_service_type_image_w),context.getResources()
                .getDimension(R.dimen.trip_details_service_type_image_h) );

        innerRect = new RectF(context.getResources()
                .getDimension(R.dimen.trip_details_service_type_image_internal_external_difference),
                context.getResources()
                        .getDimension(R.dimen.trip_details_service_type_image_internal_external_difference),
                width , height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Angles run clockwise from 3 o'clock, so starting at -180 (9 o'clock) and sweeping 180
        // covers the top half. With useCenter true the arc closes through the centre into a filled
        // half-ellipse.
        canvas.drawArc(outerRect, -180.0f, 180.0f, true,
                createPaint(AppUtils.getColor(getContext(), R.color.white_transparent_services)));

        // Drawn after the outer arc so it covers the middle and leaves only a translucent rim
        // visible.
        canvas.drawArc(innerRect, -180.0f, 180.0f, true,
                createPaint(AppUtils.getColor(getContext(), R.color.white)));

        if (planeIcon != null)
        {
            // Insets the icon by 50dp on the left and right, 30dp at the top and 70dp at the
            // bottom, in pixels. At density 2 on a 300×300 view the bounds are (100,60,200,160).
            planeIcon.setBounds((int) (50 * AppUtils.getDensity(getContext())), (int) (30 * AppUtils.getDensity(getContext())), (int) (canvas.getWidth() - 50 * AppUtils.getDensity(getContext())), (int) (getHeight() - 70 * AppUtils.getDensity(getContext())));
            planeIcon.setColorFilter(AppUtils.getColor(getContext(), R.color.orange), PorterDuff.Mode.SRC_IN);
            planeIcon.draw(canvas);
            // Cleared after drawing so the drawable carries no orange tint outside this pass.
            planeIcon.clearColorFilter();
        }
    }

    /**
     * Takes effect on the next redraw; passing null suppresses the icon because onDraw skips a
     * null drawable.
     */
    public void setIcon(Drawable icon)
    {
        planeIcon = icon;
    }

    public void setIconResource(int resId) {

    }
}
