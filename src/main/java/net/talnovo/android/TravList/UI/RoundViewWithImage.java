/*
 * Draws a filled circle as wide as the view and, if an image attribute was given, draws that image
 * on top, scaled to two thirds of the diameter and centred. Only the constructors that take an
 * AttributeSet read attributes, and they do it once. onDraw stores the diameter from the canvas
 * width before calling scaleImage, so scaleImage sizes the image from the width of the current
 * draw. Calling highlight switches the fill to a grey colour resource on the next redraw.
 */
package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.ColorUtils;

/**
 * Draws an image on a filled circle background.
 */
public class RoundViewWithImage extends View {

    /**
     * Read from the image attribute; null when the attribute is absent.
     */
    private Drawable image;
    private int fillColor;
    /**
     * Set by highlight; nothing in this class clears it, so the grey fill stays.
     */
    boolean highlighted;
    /**
     * Zero until the first onDraw stores the canvas width here.
     */
    private int diameter;


    /**
     * This constructor reads no attributes, so image stays null and only the circle is drawn.
     */
    public RoundViewWithImage(Context context) {
        super(context);
    }

    public RoundViewWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public RoundViewWithImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);

    }

    /**
     * Builds a new anti-aliased fill paint on each call, so every draw creates one or two of them.
     */
    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * A missing fill colour gives 0.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RoundViewWithImage, defStyle, 0);

        image = a.getDrawable(R.styleable.RoundViewWithImage_image);
        fillColor = a.getColor(R.styleable.RoundViewWithImage_roundFillColor, 0);
        a.recycle();
    }

    /**
     * The drawable must be a BitmapDrawable or the cast fails. Integer division makes the size
     * slightly smaller: a 100 px diameter gives 100 / 6 * 4 = 64 px, not 66.
     */
    public Bitmap scaleImage(Drawable drawable) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        if (bitmapDrawable.getBitmap() != null)
            return Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), diameter / 6 * 4, diameter / 6 * 4, false);
        else return null;
    }

    /**
     * invalidate schedules a redraw, so the grey fill appears without any other call.
     */
    public void highlight() {
        highlighted = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre and radius come only from the width, so the view's height plays no part in
        // the circle's size.
        diameter = canvas.getWidth();
        canvas.drawCircle(highlighted ? diameter / 2 : diameter / 2,
                highlighted ? diameter / 2 : diameter / 2,
                diameter / 2,
                highlighted ?
                        createPaint(ColorUtils.getColor(getContext(), R.color.grey_upcoming)) :
                        createPaint(fillColor));
        // Offsetting by a sixth of the diameter centres the two-thirds image, e.g. 120 px leaves
        // 20 px on each side. Without an image only the circle is drawn.
        if (image != null)
            canvas.drawBitmap(scaleImage(image),
                    highlighted ? diameter / 6 : diameter / 6,
                    highlighted ? diameter / 6 : diameter / 6,
                    createPaint(Color.WHITE));
    }
}
