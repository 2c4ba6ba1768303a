/*
 * Stand-in for MPAndroidChart's BarEntry (library not served): a stacked bar at x. The stacked
 * values are kept as given, and y is their sum.
 */
package com.github.mikephil.charting.data;

/**
 * A null array throws here, whereas MPAndroidChart's BarEntry treats it as a sum of 0.
 */
public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals;
    }

    private static float sum(float[] values) {
        float total = 0;
        for (float v : values) {
            total += v;
        }
        return total;
    }

    public float[] getYVals() {
        return yVals;
    }
}
