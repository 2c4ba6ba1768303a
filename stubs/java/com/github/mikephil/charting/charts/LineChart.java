/*
 * Stand-in for MPAndroidChart's LineChart (library not served): draws each LineDataSet as a line
 * through its entries, with a circle (and optional hole) at each entry, in the set's colours.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Unlike MPAndroidChart's LineChart, this drawData draws no value text at the entries whatever
 * isDrawValuesEnabled says, and paints every circle hole white at half the circle radius instead
 * of using the set's hole colour and hole radius.
 */
public class LineChart extends Chart<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet item : data.getDataSets()) {
            LineDataSet set = (LineDataSet) item;
            List<Entry> entries = set.getValues();
            int n = visibleCount(entries.size());
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = entries.get(i);
                if (i == 0) {
                    path.moveTo(px(e.getX()), py(e.getY()));
                } else {
                    path.lineTo(px(e.getX()), py(e.getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                Entry e = entries.get(i);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.getCircleRadius()) / 2, paint);
                }
            }
        }
    }
}
