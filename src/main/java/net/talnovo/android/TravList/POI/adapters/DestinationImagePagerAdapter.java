/*
 * Feeds a ViewPager with one page per slideshow image. Each page inflates an image-and-progress
 * layout and hands the image URL, with a size taken from the screen metrics, to ImageLoader. The
 * page is then added to the container, and the inflated view also serves as the page key when
 * pages are matched and removed.
 */
package net.talnovo.android.TravList.POI.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.ImageLoader;
import net.talnovo.android.TravList.Models.destination.Slideshow;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.talnovo.android.TravList.Util.App;
import net.talnovo.android.TravList.Util.AppUtils;

/**
 * {@link ViewPager} adapter for the destinations image visualization
 */
public class DestinationImagePagerAdapter extends PagerAdapter {

    /**
     * May be null. Both getCount and instantiateItem check it, so a missing slideshow still yields
     * one page.
     */
    private Slideshow slideshow;
    private Context mContext;

    public DestinationImagePagerAdapter(Context context, Slideshow slideshow) {
        this.slideshow = slideshow;
        this.mContext = context;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater li = LayoutInflater.from(mContext);

        // attachToRoot is false because the page is added to the pager explicitly below through
        // container.addView.
        ViewGroup view = (ViewGroup) li.inflate(R.layout.fragment_slide_show_image, container, false);

        ImageView imageView = view.findViewById(R.id.img_slide_show);

        CircularProgressView progressView = view.findViewById(R.id.cp_circular_progress_view_pager);

        // with no images a single placeholder page is shown
        if (slideshow != null && position < slideshow.getImages().size()
                && (slideshow.getImages().get(position)) != null) {
            // The requested size is the full screen width by 210 density-scaled pixels, so a
            // density of 2.0 gives a height of 420. The progress view and the poi_placeholder
            // drawable are passed along with the URL.
            ImageLoader.loadImage(mContext,
                    imageView,
                    AppUtils.stripQuery(AppUtils.getScreenWidth(App.getAppContext()), (int) (AppUtils.getDensity(App.getAppContext()) * 210), slideshow.getImages().get(position).getUrl()),
                    progressView, R.drawable.poi_placeholder);
        }

        container.addView(view);
        // The returned view is the key the pager later hands back to destroyItem and
        // isViewFromObject.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public int getCount() {

        // Never less than one: a null or empty slideshow gives 1, otherwise the image count, so
        // four images give four pages.
        return slideshow == null || slideshow.getImages().size() == 0 ? 1 : slideshow.getImages().size();
    }


}
