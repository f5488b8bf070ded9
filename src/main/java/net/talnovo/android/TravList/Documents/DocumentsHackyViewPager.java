package net.talnovo.android.TravList.Documents;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for the documents screen. Pinch-zooming a page can leave the pager tracking a pointer
 * that is gone, and ViewPager then throws IllegalArgumentException ("pointerIndex out of range")
 * from onInterceptTouchEvent; such an event is simply not intercepted.
 */
public class DocumentsHackyViewPager extends ViewPager {

    public DocumentsHackyViewPager(Context context) {
        super(context);
    }

    public DocumentsHackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only IllegalArgumentException is caught; any other exception still propagates.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Not intercepting leaves the gesture with the page, so the zoom goes on instead of
            // the pager swiping.
            return false;
        }
    }
}
