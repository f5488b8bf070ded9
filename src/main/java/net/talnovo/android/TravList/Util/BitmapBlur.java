/*
 * Blurs a bitmap on the device with RenderScript's intrinsic blur after shrinking it to 40% of its
 * size. The returned bitmap keeps the reduced size.
 */
package net.talnovo.android.TravList.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {

    /**
     * The blur intrinsic accepts radii above 0 and up to 25 and throws outside that range; with
     * U8_4 the input should be ARGB_8888.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bmp, float radius) {
        float BITMAP_SCALE = 0.4f;
        // Scaling first makes the blur cheaper: a 1000 by 500 bitmap becomes 400 by 200, and
        // rounding gives 1 pixel for a 3-pixel side (1.2).
        int width = Math.round(bmp.getWidth() * BITMAP_SCALE);
        int height = Math.round(bmp.getHeight() * BITMAP_SCALE);
        bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
        // Serves as the output buffer that copyTo fills with the blurred pixels.
        final Bitmap bitmap = Bitmap.createBitmap(bmp);


        RenderScript renderScript = RenderScript.create(context);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation allocationIn = Allocation.createFromBitmap(renderScript, bmp);
        Allocation allocationOut = Allocation.createFromBitmap(renderScript, bitmap);
        blur.setRadius(radius);
        blur.setInput(allocationIn);
        blur.forEach(allocationOut);
        allocationOut.copyTo(bitmap);
        // The native context and its buffers are freed on each call.
        allocationIn.destroy();
        allocationOut.destroy();
        blur.destroy();
        renderScript.destroy();
        return bitmap;
    }

}
