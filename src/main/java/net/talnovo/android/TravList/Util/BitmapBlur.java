package net.talnovo.android.TravList.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.k;

public class BitmapBlur {

    public static Bitmap blurBitmap(Context context, Bitmap bmp, float radius) {
        // Downscaling to 40% first makes the blur cheaper. For example, a 1000x500 bitmap becomes
        // 400x200, and the returned bitmap has that reduced size, not the input's.
        float BITMAP_SCALE = 0.4f;
        int width = Math.round(bmp.getWidth() * BITMAP_SCALE);
        int height = Math.round(bmp.getHeight() * BITMAP_SCALE);
        bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
        // Separate output bitmap so the blur reads from bmp and writes into this one.
        final Bitmap bitmap = Bitmap.createBitmap(bmp);


        RenderScript renderScript = RenderScript.a(context);

        k blur = k.a(renderScript, android.support.v8.renderscript.c_2.g(renderScript));
        android.support.v8.renderscript.a_2 allocationIn = android.support.v8.renderscript.a_2.b(renderScript, bmp);
        android.support.v8.renderscript.a_2 allocationOut = android.support.v8.renderscript.a_2.b(renderScript, bitmap);
        blur.a(radius);
        blur.b(allocationIn);
        blur.c(allocationOut);
        allocationOut.a(bitmap);
        return bitmap;
    }

}
