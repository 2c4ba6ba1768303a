/*
 * Stand-in for MPAndroidChart's ViewPortHandler (library not served): the app only receives it as
 * a value-formatter argument, so it carries nothing.
 */
package com.github.mikephil.charting.utils;

/**
 * Empty here; the library's ViewPortHandler holds the chart's content rectangle and its scale and
 * translation state.
 */
public class ViewPortHandler {
}
