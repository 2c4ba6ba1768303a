/*
 * A GridView that ignores its parent's height limit and measures as tall as its content, showing
 * every row instead of scrolling.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int expandSpec) {
        // The incoming height spec is replaced by AT_MOST with a very large bound.
        expandSpec = MeasureSpec.makeMeasureSpec(0x1FFFFFFF, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
