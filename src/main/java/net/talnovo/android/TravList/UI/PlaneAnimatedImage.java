package net.talnovo.android.TravList.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 * Moves a plane bitmap along a path, advancing a fixed distance per frame and turning it to follow
 * the path direction.
 */
public class PlaneAnimatedImage extends View {

    Bitmap planeBitmap;

    int halfWidth, halfHeight;

    Path path;

    Path sourcePath;

    Paint pathPaint;

    float[] position;

    float[] tangent;

    Matrix matrix;

    float pathLength;

    float stepDistance;

    float travelled;

    float planeX;

    float planeY;

    float rotation;

    float tangentAngle;

    float rotationLimit;

    PathMeasure pathMeasure;

    boolean showPath;

    private float density;


    public PlaneAnimatedImage(Context context) {
        super(context);
        initialize(context);

    }

    public PlaneAnimatedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PlaneAnimatedImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public void initialize(Context context) {
        density = AppUtils.getDensity(context);
        pathPaint = new Paint();
        pathPaint.setColor(Color.BLUE);
        pathPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 10 px on and 20 px off, in raw pixels, not scaled by density.
        pathPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);

        pathPaint.setColor(AppUtils.getColor(getContext(),R.color.bottom_icon_color));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(5f);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_paper_plane);
        // Scaled to 45 dp square; halfWidth and halfHeight are its centre, used as the rotation
        // pivot and placement offset.
        planeBitmap = Bitmap.createScaledBitmap(bitmap, (int) (45 * density), (int) (45 * density), false);


        halfWidth = planeBitmap.getWidth() / 2;
        halfHeight = planeBitmap.getHeight() / 2;

        path = new Path();

        position = new float[2];

        tangent = new float[2];

        matrix = new Matrix();

        sourcePath = new Path();
    }

    /**
     * Restarts the flight from the path start; the path is copied, so later edits to routePath do
     * not affect it.
     */
    public void setPath(Path routePath, boolean showPath) {

        this.showPath = showPath;
        sourcePath = routePath;
        //Resetting all previous values
        path = new Path(sourcePath);
        pathMeasure = new PathMeasure(path, false);

        pathLength = pathMeasure.getLength();
        // 7 dp per frame: at density 3 that is 21 px per redraw.
        stepDistance = 7 * density;
        travelled = 0;

        planeX = 0;
        planeY = 0;

        rotationLimit = 90;
        rotation = 0;
        tangentAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Without setPath the path is empty and nothing is drawn, and pathMeasure is still null,
        // so this check must come first.
        if (path.isEmpty()) {
            return;
        }

        if (showPath) {
            canvas.drawPath(path, pathPaint);
        }

        //Reset the rotational matrix
        matrix.reset();

        // Turn by at most rotationLimit degrees per frame
        if ((tangentAngle - 90 - rotation) > rotationLimit) {
            rotation += rotationLimit;
            matrix.postRotate(rotation, halfWidth, halfHeight);
            matrix.postTranslate(planeX, planeY);
            canvas.drawBitmap(planeBitmap, matrix, null);
        } else {

            // The bitmap is rotated 90 degrees beyond the tangent, so its drawn orientation is
            // taken to be a quarter turn off the travel direction.
            rotation = tangentAngle + 90;

            if (travelled < pathLength) {

                //Get new position for the bitmap
                pathMeasure.getPosTan(travelled, position, tangent);

                //Calculate the angle
                tangentAngle = (float) (Math.atan2(tangent[1], tangent[0]) * 180.0 / Math.PI);

                //Set the matrix to rotate the bitmap on the direction of pathMeasure
                matrix.postRotate(rotation, halfWidth, halfHeight);

                //Get the x,y coordinates of pathMeasure,
                //subtract it with bitmap halfWidth and halfHeight respectively,
                //to keep the bitmap in the middle of the pathMeasure line
                planeX = position[0] - halfWidth;
                planeY = position[1] - halfHeight;

                //Increment the matrix with new x,y and this time maintaining the rotation
                matrix.postTranslate(planeX, planeY);

                //Apply the matrix to the bitmap
                canvas.drawBitmap(planeBitmap, matrix, null);

                // Can step past pathLength; the next frame then takes the end branch and keeps the
                // last position.
                travelled += stepDistance;
            } else {
                //Set the matrix to rotate the bitmap on the direction of pathMeasure
                matrix.postRotate(rotation, halfWidth, halfHeight);

                //Increment the matrix with new x,y and this time maintaining the rotation
                matrix.postTranslate(planeX, planeY);

                //Apply the matrix to the bitmap
                canvas.drawBitmap(planeBitmap, matrix, null);

                // Returns without invalidate, which stops the redraw loop once the end is reached.
                return;
            }

        }

        // Schedules the next frame; every frame before the end keeps the animation running.
        invalidate();
    }


}
