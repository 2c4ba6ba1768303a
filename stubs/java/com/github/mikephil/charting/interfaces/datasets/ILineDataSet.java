/* Stand-in for MPAndroidChart's ILineDataSet (library not served): the element type of LineData; LineDataSet implements it. */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Declares no methods, unlike MPAndroidChart's; LineChart here casts each set to LineDataSet to
 * read it.
 */
public interface ILineDataSet {
}
