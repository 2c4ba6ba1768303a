package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's ViewPortHandler (library not served): the app only receives it as
 * a value-formatter argument, so it carries nothing.
 */
public class ViewPortHandler {
}
