/*
 * A LinearLayout that sizes itself from its first child, taking every child to have that child's
 * size: along an AT_MOST axis it uses the first child's width, or its height times the number of
 * children.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpace = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpace = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Re-measures the children with this layout's own specs so the first child's measured size
        // below reflects them.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Empty layouts measure 0 by 0; when neither axis is AT_MOST, the size from
        // super.onMeasure stands.
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        } else if (widthSpace == MeasureSpec.AT_MOST && heightSpace == MeasureSpec.AT_MOST) {
            View child = getChildAt(0);
            int height = child.getMeasuredHeight();
            int width = child.getMeasuredWidth();
            // Example: three children under AT_MOST on both axes, the first 80 px wide and 40 px
            // tall, give 80 by 120.
            setMeasuredDimension(width, height * getChildCount());
        } else if (widthSpace == MeasureSpec.AT_MOST) {
            View child = getChildAt(0);
            int width = child.getMeasuredWidth();
            setMeasuredDimension(width, heightSize);
        } else if (heightSpace == MeasureSpec.AT_MOST) {
            View child = getChildAt(0);
            int height = child.getMeasuredHeight();

            setMeasuredDimension(widthSize, height * getChildCount());
        }
    }
}
