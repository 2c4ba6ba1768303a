package com.github.mikephil.charting.interfaces.datasets;

/** Stand-in for MPAndroidChart's IBarDataSet (library not served): the element type of BarData; BarDataSet implements it. */
public interface IBarDataSet {
}
