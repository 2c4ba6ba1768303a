/* Stand-in for MPAndroidChart's CandleEntry (library not served): an entry whose value is its high. */
package com.github.mikephil.charting.data;

/**
 * Holds only a high, which is also y; MPAndroidChart's CandleEntry sets y midway between high and
 * low.
 */
public class CandleEntry extends Entry {
    public CandleEntry(float x, float high) {
        super(x, high);
    }

    public float getHigh() {
        return getY();
    }
}
