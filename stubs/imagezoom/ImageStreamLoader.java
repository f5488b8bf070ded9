// Stand-in for the stream loader of the same outside library as ZoomImageView (no registry serves it
// here; the first commit called it under the shrunk name com.a.a.a.c_2, as
// a(imageView, inputStream, placeholderDrawable, null)): load() decodes the stream (and closes it) into
// the view, or shows the placeholder when it cannot be decoded, then tells the callback, if any.
package imagezoom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageStreamLoader {

    public interface Callback {
        void onLoaded(ImageView view, boolean decoded);
    }

    public static void load(ImageView view, InputStream stream, Drawable placeholder, Callback callback) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null)
            view.setImageBitmap(bitmap);
        else
            view.setImageDrawable(placeholder);
        if (callback != null)
            callback.onLoaded(view, bitmap != null);
    }
}
