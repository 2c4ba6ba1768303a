/*
 * Stand-in for MPAndroidChart's BarChart (library not served): draws each BarEntry as a bar of
 * its stacked values, bottom to top in the data set's colours, scaled to the y-axis range. Bars
 * are 0.85 x-units wide; a selected bar is always highlighted whole.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends Chart<BarData> {
    /**
     * Fixed here; the library reads the bar width from BarData, where 0.85 is only the default.
     */
    private static final float BAR_WIDTH = 0.85f;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A grey bar behind each bar, over the full height. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Stacked segments are never highlighted one by one here, so the whole bar always is. */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /** Widens the x range by half a bar on each side so the outer bars are not cut. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    @Override
    protected float xPadding() {
        return fitBars ? BAR_WIDTH / 2 : 0f;
    }

    @Override
    protected float valueBaseline(float entryY) {
        return drawValueAboveBar ? super.valueBaseline(entryY) : entryY + paint.getTextSize() + dp(5);
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet item : data.getDataSets()) {
            BarDataSet set = (BarDataSet) item;
            List<BarEntry> entries = set.getValues();
            int n = visibleCount(entries.size());
            for (int i = 0; i < n; i++) {
                BarEntry e = entries.get(i);
                float left = px(e.getX() - BAR_WIDTH / 2);
                float right = px(e.getX() + BAR_WIDTH / 2);
                if (drawBarShadow) {
                    paint.setColor(0xFFD7D7D7);
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                // Every segment stacks on one running base, negatives included, whereas the
                // library stacks negative values downward from zero apart from the positive ones.
                float base = 0;
                float[] stack = e.getYVals();
                for (int j = 0; j < stack.length; j++) {
                    paint.setColor(set.getColor(j));
                    canvas.drawRect(left, py(base + stack[j]), right, py(base), paint);
                    base += stack[j];
                }
            }
        }
    }
}
