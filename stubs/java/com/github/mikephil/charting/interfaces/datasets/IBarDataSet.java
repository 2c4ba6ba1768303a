/* Stand-in for MPAndroidChart's IBarDataSet (library not served): the element type of BarData; BarDataSet implements it. */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Declares no methods, unlike MPAndroidChart's IBarDataSet.
 */
public interface IBarDataSet {
}
