/*
 * Stand-in for MPAndroidChart's AxisBase (library not served): label count, range, granularity,
 * grid and label formatter of an axis, read by the charts when drawing. A range end that was not
 * set (NaN) follows the data.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Unlike MPAndroidChart, setLabelCount stores any count without clamping it to 2..25, and
 * getAxisMinimum and getAxisMaximum return NaN until set instead of the range computed from the
 * data.
 */
public abstract class AxisBase extends ComponentBase {
    private int labelCount = 6;
    private boolean forceLabels;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private float granularity = 1f;
    private float[] gridDash;
    private float axisLineWidth = 1f;
    private IAxisValueFormatter valueFormatter;

    public void setLabelCount(int count) {
        labelCount = count;
        forceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    /** Grid lines are dashed with these line and space lengths (dp) and phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** {lineLength, spaceLength, phase}, or null for solid grid lines. */
    public float[] getGridDash() {
        return gridDash;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
