package com.github.mikephil.charting.interfaces.datasets;

/** Stand-in for MPAndroidChart's ILineDataSet (library not served): the element type of LineData; LineDataSet implements it. */
public interface ILineDataSet {
}
