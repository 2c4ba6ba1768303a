/*
 * A LinearLayout that claims every touch event for itself, so its children never receive touches
 * and the layout's own onTouchEvent handles them.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutForCode extends LinearLayout {


    public LinearLayoutForCode(Context context) {
        super(context);
    }

    public LinearLayoutForCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutForCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Because this holds from the first ACTION_DOWN, no child ever becomes a touch target.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {//拦截ev事件
        return true;
    }
}
