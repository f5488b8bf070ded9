/*
 * An ImageView that, after drawing its image, paints a shadowed rounded-rectangle outline inset
 * from every edge and a small arrow pointing out of the end side. The arrow sits at the left edge
 * in RTL and the right edge otherwise. All sizes scale with display density, and new paints are
 * created on every draw.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 * Draws a shadowed rounded frame and a side arrow around the agency image
 */
public class ChatAgencyImage extends ImageView {
    /**
     * This flag chooses the arrow's fill colour: when it is false the fill is white, whatever
     * colour is passed in.
     */
    boolean tinted;

    public ChatAgencyImage(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public ChatAgencyImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ChatAgencyImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // everything's drawn programmatically
    }


    /**
     * The stroke is one density unit wide, for example 3px at density 3. The black shadow is
     * offset 5px right and 5px down with a 5px blur.
     */
    private Paint createShadowPaint(int color) {
        Paint paint = new Paint();

        paint.setStrokeWidth(AppUtils.getDensity(getContext()));
        paint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    private Paint createFillPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(tinted ? color : AppUtils.getColor(getContext(), R.color.white));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the frame and arrow are painted over it.
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        float density = AppUtils.getDensity(getContext());
        // Worked example: at density 2 with a 200x100 view, the padding is 14px, so the rectangle
        // runs from (14,14) to (186,86) with 10px corner radii.
        final float PADDING = 7.0f * density;

        // Draw shadowed rounded rectangle
        RectF shadowEllipse = new RectF(PADDING, PADDING, width - PADDING, height - PADDING);
        canvas.drawRoundRect(shadowEllipse, 5 * density, 5 * density, createShadowPaint(AppUtils.getColor(getContext(), R.color.grey_upcoming)));


        Paint trianglePaint = createFillPaint(AppUtils.getColor(getContext(), R.color.light_grey_upcoming_opaque));
        drawTriangle(trianglePaint,AppUtils.getDensity(getContext()),canvas,width,height);
    }


    private void drawTriangle(Paint trianglePaint, float density, Canvas canvas, int width, int height) {

        trianglePaint.setStrokeWidth(AppUtils.getDensity(getContext()));
        trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint.setAntiAlias(true);

        Point p1;
        Point p2;
        Point p3;

        // Worked example in LTR at density 2 with a 200x100 view: p1 is (200,50), p2 is (185,37)
        // and p3 is (185,63). This gives a tip at the view edge and a 26px base 15px inward,
        // covering the frame line at x=186.
        if(!AppUtils.isRtl(getContext())) {
            p1 = new Point(width, height / 2);
            p2 = new Point((int) (width - (7.5 * density)), (int) ((height / 2) - (6.5 * density)));
            p3 = new Point((int) (width - (7.5 * density)), (int) ((height / 2) + (6.5 * density)));
        } else {
            p1 = new Point(0, height / 2);
            p2 = new Point((int) (7.5 * density), (int) ((height / 2) - (6.5 * density)));
            p3 = new Point((int) (7.5 * density), (int) ((height / 2) + (6.5 * density)));
        }

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(p1.x, p1.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p1.x, p1.y);
        path.close();
        canvas.drawPath(path, trianglePaint);

        // After the fill, only the two slanted sides are stroked in grey, so the base over the
        // frame stays unoutlined.
        trianglePaint.setColor(AppUtils.getColor(getContext(), R.color.grey_upcoming));

        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, trianglePaint);
        canvas.drawLine(p1.x, p1.y, p3.x, p3.y, trianglePaint);

        trianglePaint.clearShadowLayer();
    }
}
