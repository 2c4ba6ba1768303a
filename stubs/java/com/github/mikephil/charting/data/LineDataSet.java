/* Stand-in for MPAndroidChart's LineDataSet (library not served): entries and line style of one line. */
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Defaults differ from MPAndroidChart's LineDataSet, whose circle radius is 8 and line width 2.5
 * rather than 4 and 1.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private int circleColor = 0xFF8CEAFF;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private float formLineWidth = Float.NaN;
    private float formSize = Float.NaN;
    private DashPathEffect formLineDashEffect;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    /** The area under the line is never filled in this stand-in (the app does not enable it). */
    public void setFillColor(int color) {
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    /** The legend line width for this set, NaN for the legend's default. */
    public float getFormLineWidth() {
        return formLineWidth;
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
        formLineDashEffect = effect;
    }

    public DashPathEffect getFormLineDashEffect() {
        return formLineDashEffect;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    /** The legend form size for this set, NaN for the legend's default. */
    public float getFormSize() {
        return formSize;
    }
}
