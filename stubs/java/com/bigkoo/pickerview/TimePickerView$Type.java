/*
 * Stand-in for bigkoo pickerview's TimePickerView.Type (library not served). The app imports it
 * as "TimePickerView$Type", so it is a top-level enum of that name: which wheels the time picker
 * shows.
 */
package com.bigkoo.pickerview;

public enum TimePickerView$Type {
    ALL, YEAR_MONTH_DAY, YEAR_MONTH, HOURS_MINS, MONTH_DAY_HOUR_MIN
}
