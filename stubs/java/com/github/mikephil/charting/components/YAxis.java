/* Stand-in for MPAndroidChart's YAxis (library not served): the value axis; the chart draws the left one. */
package com.github.mikephil.charting.components;

/**
 * Adds nothing to AxisBase, unlike MPAndroidChart's YAxis with its side and inversion settings.
 */
public class YAxis extends AxisBase {
}
