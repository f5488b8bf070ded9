/*
 * Static helpers that start Glide loads of resource ids and URLs into ImageViews, or into the
 * cache alone. Most calls share chooseCacheStrategy, which reads the image transfer preference on
 * each call, and several attach the hide-progress listener so a spinner goes away on success or
 * failure. One URL variant blurs the downloaded bitmap before showing it. Another preloads into
 * the cache while counting finished downloads in a TextView, and tells an offline-save screen when
 * every download is done. The three alias methods all forward to the five-argument loadImage.
 */
package net.talnovo.android.TravList.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.POI.Activities.PoiSaveOfflineActivity;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.BitmapBlur;

public class ImageLoader {

  /**
   * Create a RequestListener used to hide progress bar
   * when image loading finishes or fails.
   */
  private static RequestListener<Drawable> createHideProgressListener(final CircularProgressView progress) {
    // Both callbacks return false, so Glide still hands the image or error drawable to the target
    // after the spinner is hidden; a null progress view is ignored.
    return new RequestListener<Drawable>() {
      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (progress != null) {
          progress.setVisibility(View.GONE);
        }
        return false;
      }

      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (progress != null) {
          progress.setVisibility(View.GONE);
        }
        return false;
      }
    };
  }

  /**
   * Choose a disk cache strategy based on the image transfer setting.
   */
  private static DiskCacheStrategy chooseCacheStrategy() {
    // ALL keeps both the original data and the decoded, transformed result on disk, while DATA
    // keeps only the original, so transformed copies are made again from it. The setting is read
    // anew on every call, so a change applies to the next request.
    if (SharedPrefs.isImageTransferEnabled(App.getAppContext())) {
      return DiskCacheStrategy.ALL;
    }
    return DiskCacheStrategy.DATA;
  }

  /**
   * Load a drawable resource image using Glide.
   * <p>
   * Displays a placeholder image while loading and uses
   * the same resource as thumbnail.
   */
  public static void loadImage(final Context context,
                               final ImageView imageView,
                               final int imageRes) {
    RequestOptions options = new RequestOptions()
      .placeholder(R.drawable.poi_placeholder)
      .priority(Priority.HIGH)
      .dontAnimate()
      .diskCacheStrategy(chooseCacheStrategy());

    // A second request for the same resource, without these options, runs as thumbnail; Glide
    // shows it only if it finishes before the main request.
    Glide.with(context)
      .load(imageRes)
      .thumbnail(Glide.with(context)
        .load(imageRes))
      .apply(options)
      .into(imageView);
  }

  /**
   * Load an image using Glide.
   * <p>
   * This method load, and blurs an image, and displays it using
   * the target imageView.
   */
  public static void loadImage(final Context context,
                               final ImageView imageView,
                               String url,
                               final CircularProgressView progress) {
    // This variant always caches everything on disk, whatever the image transfer setting says.
    RequestOptions options = new RequestOptions()
      .priority(Priority.HIGH)
      .diskCacheStrategy(DiskCacheStrategy.ALL);

    // With the application context the request follows the app's lifetime, not the caller's
    // screen, so it is not cancelled when that screen stops.
    Glide.with(App.getAppContext())
      .asBitmap()
      .load(url)
      .apply(options)
      .into(new Target<Bitmap>() {
        @Override
        public void getSize(SizeReadyCallback cb) {
          // The request starts only once a size is given; the bitmap is wanted at its own size.
          cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }

        @Override
        public void removeCallback(SizeReadyCallback cb) {

        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
          final float radius = 10f;
          // A mutable ARGB_8888 copy of the loaded bitmap goes to BitmapBlur with radius 10, so
          // the bitmap Glide delivered is not the one passed in.
          Bitmap newBitmap = BitmapBlur.blurBitmap(context, resource.copy(Bitmap.Config.ARGB_8888, true), radius);
          imageView.setImageBitmap(newBitmap);

          // Only a successful load hides the progress view in this variant.
          if (progress != null) {
            progress.setVisibility(View.GONE);
          }
        }

        @Override
        public void onLoadStarted(Drawable drawable) {

        }

        @Override
        public void onLoadFailed(Drawable drawable) {

        }

        @Override
        public void onLoadCleared(Drawable drawable) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void setRequest(Request request) {

        }

        @Override
        public Request getRequest() {
          return null;
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }
      });
  }

  /**
   * Image loader method that hides progress bar after image download.
   */
  public static void loadImageWithProgress(final Context context,
                                           final ImageView imageView,
                                           String url,
                                           final CircularProgressView progress,
                                           int placeholder) {
    RequestOptions options = new RequestOptions()
      .error(placeholder)
      .placeholder(placeholder)
      .priority(Priority.HIGH)
      .diskCacheStrategy(chooseCacheStrategy());

    Glide.with(context)
      .load(url)
      .thumbnail(Glide.with(context)
        .load(url))
      .apply(options)
      .listener(createHideProgressListener(progress))
      .into(imageView);
  }

  /**
   * Loads a resource image resized to the given width and height.
   */
  public static void loadResizedResource(ImageView imageView, final int image, final int height, final int width) {
    // Parameters come height first, but override takes width first; the image is decoded at
    // exactly that size.
    RequestOptions options = new RequestOptions()
      .placeholder(R.drawable.poi_placeholder)
      .priority(Priority.HIGH)
      .dontAnimate()
      .override(width, height)
      .diskCacheStrategy(chooseCacheStrategy());

    Glide.with(App.getAppContext())
      .load(image)
      .apply(options)
      .thumbnail(Glide.with(App.getAppContext())
        .load(image))
      .into(imageView);
  }

  /**
   * Load image using Glide along with text views that hold image
   * progress information.
   * <p>
   * Notifies the activity once the counts reach maxText.
   */
  public static void loadImage(String url,
                                       final int width,
                                       final int height,
                                       final TextView textView,
                                       final TextView failedCountText,
                                       final Context context,
                                       final String maxText,
                                       final ImageView imageView) {
    RequestOptions options = new RequestOptions()
      .priority(Priority.HIGH)
      .diskCacheStrategy(chooseCacheStrategy())
      .skipMemoryCache(true);

    // preload fetches into the disk cache without any view, and skipMemoryCache keeps these
    // decoded bitmaps out of the memory cache.
    Glide.with(context)
      .asBitmap()
      .load(url)
      .apply(options)
      .listener(new RequestListener<Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
          // Both TextViews must hold integer text or Integer.valueOf throws NumberFormatException;
          // the downloaded count lives only in this view's text, one more per ready bitmap.
          int currentDownloadedCount = Integer.valueOf(textView.getText().toString()) + 1;

          textView.setText(currentDownloadedCount + "");

          // Example: textView "4" becomes "5", and with failedCountText "10" the sum is 15.
          int currentCount = Integer.valueOf(textView.getText().toString()) + Integer.valueOf(failedCountText.getText().toString());

          // The check compares strings, so maxText must be plain decimal like "15" with no spaces
          // or leading zeros; the context must be a PoiSaveOfflineActivity or the cast throws
          // ClassCastException.
          if (String.valueOf(currentCount).equals(maxText)) {
            ((PoiSaveOfflineActivity) context).onComplete();
          }

          // Returning true marks the event as handled, so the preload target is not called
          // further.
          return true;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
          // Failures go to Glide's default handling; failedCountText is not changed here.
          return false;
        }
      })
      .preload();
  }

  /**
   * Image loader that accepts custom context, image view item and thumbnail.
   * The progress view, when given, is hidden once the image loads or fails.
   */
  public static void loadImage(final Context context,
                               final ImageView imageView,
                               String url,
                               final CircularProgressView progress,
                               int placeholder) {
    RequestOptions options = new RequestOptions()
      .error(placeholder)
      .placeholder(placeholder)
      .priority(Priority.HIGH)
      .diskCacheStrategy(chooseCacheStrategy());

    Glide.with(context)
      .load(url)
      .thumbnail(Glide.with(context)
        .load(url))
      .apply(options)
      .listener(createHideProgressListener(progress))
      .into(imageView);
  }

  public static void loadImageWithPlaceholder(Context context, ImageView imageView, String url,
                                              CircularProgressView progress, int placeholder) {
    // Forwards unchanged to the five-argument loadImage, as displayImage and load do too.
    loadImage(context, imageView, url, progress, placeholder);
  }

  public static void displayImage(Context context, ImageView imageView, String url,
                                  CircularProgressView progress, int placeholder) {
    loadImage(context, imageView, url, progress, placeholder);
  }

  public static void load(Context context, ImageView imageView, String url,
                          CircularProgressView progress, int placeholder) {
    loadImage(context, imageView, url, progress, placeholder);
  }

  /**
   * Loads a drawable resource as it is, without placeholder or thumbnail.
   */
  public static void loadDrawable(Context context, ImageView imageView, int drawableRes) {
    // Only the disk cache strategy is set; placeholder, priority and thumbnail stay at Glide's
    // defaults.
    Glide.with(context)
      .load(drawableRes)
      .apply(new RequestOptions().diskCacheStrategy(chooseCacheStrategy()))
      .into(imageView);
  }

}
