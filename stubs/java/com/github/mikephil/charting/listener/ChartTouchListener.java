/*
 * Stand-in for MPAndroidChart's ChartTouchListener (library not served): only its ChartGesture
 * enum is used, to tell OnChartGestureListener which gesture was performed. The charts handle
 * touches themselves.
 */
package com.github.mikephil.charting.listener;

/**
 * ChartGesture here lacks the library's X_ZOOM, Y_ZOOM and ROTATE values.
 */
public abstract class ChartTouchListener {
    public enum ChartGesture {
        NONE, DRAG, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
