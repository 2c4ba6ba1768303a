package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description (library not served): the chart description, which the app only disables. */
public class Description extends ComponentBase {
}
