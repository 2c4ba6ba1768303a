/*
 * A ViewPager that only adds getCurIndex, which returns curIndex; nothing in this class assigns
 * that field after its initial 0.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyScrollViewPager extends ViewPager {
    private int curIndex = 0;

    public MyScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurIndex() {
        return curIndex;
    }

}
