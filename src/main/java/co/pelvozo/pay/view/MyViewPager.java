package co.pelvozo.pay.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Custom ViewPager Not Scroll
 */


public class MyViewPager extends ViewPager {
    private boolean scrollable = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While not scrollable, every touch is consumed here, so the pager never acts on a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable==true) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * While not scrollable, the pager never takes a touch from its pages, so it never starts a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollable && super.onInterceptTouchEvent(event);
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
