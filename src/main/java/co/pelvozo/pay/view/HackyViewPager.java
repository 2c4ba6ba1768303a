/*
 * A ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the base implementation, logs each one and declines to
 * intercept that event.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("HackyViewPager", "hacky viewpager error1");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("HackyViewPager", "hacky viewpager error2");
        }
        // Reached only after a caught exception; false leaves the event to the child views.
        return false;
    }
}
