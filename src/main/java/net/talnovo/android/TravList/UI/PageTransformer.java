package net.talnovo.android.TravList.UI;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Cross-fades the pages of a slide show: the outgoing page is held in place and fades out while
 * the incoming one fades in over it.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            // Off screen.
            page.setTranslationX(0f);
            page.setAlpha(0f);
        } else {
            // Cancels the pager's own sliding so both pages overlap, then fades by distance.
            page.setTranslationX(page.getWidth() * -position);
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
