/*
 * Stand-in for bigkoo pickerview's TimePickerView (library not served): only its Type, which
 * wheels the time picker shows.
 */
package com.bigkoo.pickerview;

/**
 * Holds no picker here, unlike the library's class, which is a full picker view.
 */
public class TimePickerView {
    public enum Type {
        ALL, YEAR_MONTH_DAY, YEAR_MONTH, HOURS_MINS, MONTH_DAY_HOUR_MIN
    }
}
