/*
 * Dims the whole screen and cuts a transparent rectangle over the first of the views passed to
 * setHookViews. setHookViews reads that view's on-screen position and size, fills a screen-sized
 * bitmap with a translucent colour, clears the view's rectangle with a CLEAR paint and shows the
 * bitmap in the background image view. Screen size and density are read once at construction, and
 * invalidate refreshes the stored position and size. Without hook views the layout hides itself.
 */
package net.talnovo.android.TravList.ToolTips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

public class Coaches extends RelativeLayout {
    /**
     * Screen x and y of the hooked view, filled by getLocationOnScreen.
     */
    private int[] location = new int[2];

    private Canvas canvas;
    private Paint paint;
    private Bitmap bitmap;

    private ImageView backgroundView;

    private float density;
    private int screenWidth;
    private int screenHeight;

    private int hookHeight;
    private int hookWidth;

    private int padding = 0;

    private View[] hookViews;
    /**
     * Index into hookViews. It stays -1 until setHookViews sets it to 0.
     */
    private int hookIndex = -1;

    public Coaches(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.coach, this);
        initViews(context);
    }

    public Coaches(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.coach, this);
        initViews(context);
    }

    public Coaches(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.coach, this);
        initViews(context);
    }

    private float toPixels(int value) {
        return value * density;
    }

    /**
     * Hides the overlay instead of indexing the array while no hook views are set.
     */
    private void updateHookPosition() {
        if (hookViews != null && hookViews.length > 0) {
            hookViews[hookIndex].getLocationOnScreen(location);
            setViewSizes(hookViews[hookIndex]);
        } else {
            setVisibility(View.GONE);
        }
    }

    private void initViews(Context context) {
        padding = (int) AppUtils.dpToPx(getResources(), 100);

        backgroundView = findViewById(R.id.bg_view);

        initDensity();
        initScreenSize();
    }

    private void drawBackground(Canvas canvas, Paint paint) {
        paint.setColor(AppUtils.getColor(getContext(), R.color.black_transparent_saved_poi));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
    }

    /**
     * Paddings are in dp, in the order left, top, right, bottom, and are converted before being
     * added to the view bounds. With the view at (40, 300), 200 by 80 px, density 2 and all
     * paddings 0, the hole is (40, 300, 240, 380). A left padding of -8 would move the left edge
     * to 24. Radii of 0 give square corners.
     */
    private void drawHole(Canvas canvas,
                          Paint paint,
                          int... paddings) {
        RectF rectF =
                new RectF(location[0] + toPixels(paddings[0]),
                        location[1] + toPixels(paddings[1]),
                        location[0] + hookWidth + toPixels(paddings[2]),
                        location[1] + hookHeight + toPixels(paddings[3]));

        canvas.drawRoundRect(rectF, 0 * density, 0 * density, paint);
    }

    /**
     * The fill must come before the erase, because the CLEAR mode stays on the paint once it is
     * set.
     */
    private void drawOverlay(ImageView imageBackground) {
        drawBackground(canvas, paint);
        // Switch the paint to clearing mode so the hole over the hooked view becomes transparent
        setPaintErase(paint);
        drawOverlayLayer(canvas, paint);
        imageBackground.setImageBitmap(bitmap);
    }

    private void initScreenSize() {
        screenWidth = AppUtils.getScreenWidth(App.getAppContext());
        screenHeight = AppUtils.getScreenHeight(App.getAppContext());
    }

    private void drawOverlayLayer(Canvas canvas, Paint paint) {
        drawDefaultHole(canvas, paint);
    }

    private void initDensity() {
        density = AppUtils.getDensity(App.getAppContext());
    }

    private void drawDefaultHole(Canvas canvas, Paint paint) {
        drawHole(canvas, paint, 0, 0, 0, 0);
    }

    private void setPaintErase(Paint paint) {
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void setViewSizes(View v) {
        hookHeight = v.getHeight();
        hookWidth = v.getWidth();
    }

    /**
     * Refreshes the stored position and size on each invalidation; the bitmap itself is drawn only
     * in setHookViews.
     */
    @Override
    public void invalidate() {
        updateHookPosition();
        super.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The field and the view let go of the bitmap after recycle, so nothing draws it again
        // and a later setHookViews creates a new one.
        if (bitmap != null) {
            backgroundView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setHookViews(View[] views) {
        boolean valid = views != null && views.length > 0;
        if (valid) {
            hookViews = views;
            hookIndex = 0;

            // The bitmap is created once at screen size and reused. Each call clears the previous
            // overlay and hole before drawing.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            }
            bitmap.eraseColor(Color.TRANSPARENT);

            canvas = new Canvas(bitmap);
            // A new Paint on each call starts without the CLEAR mode left by the previous overlay.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            updateHookPosition();
            drawOverlay(backgroundView);

            invalidate();
            requestLayout();
        }

        // A null or empty array hides the overlay and keeps any earlier hook views.
        setVisibility(valid ? View.VISIBLE : View.GONE);
    }

}
