/*
 * Stand-in for bigkoo pickerview's WheelView (library not served): a scrollable wheel of numbers,
 * here the platform NumberPicker, which scrolls and flings through its values on its own touch
 * handling. The time picker (com.bigkoo.pickerview.view.WheelTime) sets its range and value.
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A NumberPicker here, unlike the library's self-drawn View.
 */
public class WheelView extends NumberPicker {
    public enum DividerType {
        FILL, WRAP
    }

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
